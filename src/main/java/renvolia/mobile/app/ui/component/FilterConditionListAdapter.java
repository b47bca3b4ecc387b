/*
 * Flattens a set of filter conditions into one sectioned list in which each shown condition is a
 * header row followed by the rows of its own option adapter. The constructor skips conditions tied
 * to a configured property that is missing or not selected, so section numbers can differ from
 * condition indexes, and sectionConditionIndexMap links the two. Every position lookup walks the
 * sections in insertion order and subtracts each section's size (its options plus one header)
 * until the position falls inside one. A click is routed to the owning option adapter, and that
 * adapter's checked value is copied into the matching condition value. The full value list then
 * goes to the delegate.
 */
package renvolia.mobile.app.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.ui.FilterConditionListDelegate;

import com.tordetec.MCAA2016.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class FilterConditionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	public final static int TYPE_SECTION_HEADER = 0;
	/**
	 * Gets one entry per shown section, added in the same order as sections, so getView can fetch
	 * a header by section number.
	 */
	public final ArrayAdapter<FilterCondition> headers;

	/**
	 * LinkedHashMap keeps insertion order, which every position walk below relies on to match the
	 * header order.
	 */
	public final Map<FilterCondition, FilterConditionOptionListAdapter> sections = new LinkedHashMap<FilterCondition, FilterConditionOptionListAdapter>();
	FilterCondition[] conditionInfo = null;
	DAOFilterConditionValue[] conditionValues = null;
	FilterConditionListDelegate delegate = null;
	/**
	 * Maps a section number, counted over shown conditions only, to its index in conditionInfo and
	 * conditionValues; if condition 1 is skipped, section 1 maps to index 2.
	 */
	Map<Integer, Integer> sectionConditionIndexMap = new LinkedHashMap<Integer, Integer>();

	public FilterConditionListAdapter(Context context,
			FilterCondition[] conditionInfo, Vector conditionValues,
			FilterConditionListDelegate conditionListDelegate, int eventId) {
		headers = new ArrayAdapter<FilterCondition>(context,
				R.layout.condition_title_list_item);
		this.conditionInfo = conditionInfo;
		this.conditionValues = new DAOFilterConditionValue[conditionValues
				.size()];
		// conditionValues is indexed by the same i as conditionInfo, so it needs at least as many
		// entries or the loop below throws.
		conditionValues.copyInto(this.conditionValues);
		this.delegate = conditionListDelegate;

		for (int i = 0; i < conditionInfo.length; i++) {
			FilterCondition condition = conditionInfo[i];
			// Only conditions with a positive propId are checked against the property manager, and
			// those that stay take the property's label as their name.
			if (condition.propId > 0) {
				DAOConfProperty prop = StoreMgr.getConfPropertyMgr(eventId)
						.GetConfProperty(condition.propId);
				if (prop == null || !prop.isSelected()) {
					continue;
				}

				condition.name = prop.getLabel();
			}
			DAOFilterConditionValue conditionValue = this.conditionValues[i];
			// sections.size() before the put is the number the new section will get.
			sectionConditionIndexMap.put(sections.size(), i);
			FilterConditionOptionListAdapter optionListAdapter = new FilterConditionOptionListAdapter(
					context, R.layout.condition_option_list_item, condition);
			// A null stored value becomes an empty string, so the option adapter starts with
			// nothing matched.
			optionListAdapter
					.setCheckedValue(conditionValue.Value == null ? ""
							: conditionValue.Value);
			headers.add(condition);
			sections.put(condition, optionListAdapter);
		}
	}

	public int getCount() {
		// Each section counts its option rows plus one header row; sections with 3 and 1 options
		// give 4 + 2 = 6 rows.
		int total = 0;
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	public Object getItem(int position) {
		for (FilterCondition section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// After the earlier sections are subtracted, 0 is this section's header; positions
			// past the last section return null.
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	public int getViewTypeCount() {
		// Each section gets its own range of type ids after the header type, so recycled views
		// from different sections are never mixed.
		int total = 1; // TYPE_SECTION_HEADER
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	public int getItemViewType(int position) {
		// Starting at 1 keeps option types clear of header type 0; with one type per section, rows
		// of the second section get type 2. Positions past the end return -1.
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}

			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			// Headers and option rows get the same background, looked up by resource name.
			int sectionId = ADDUtil.getResource("popup_listbg");

			if (position == 0) {
				// Header positions in headers match sectionnum because both were filled in the
				// same loop order.
				TextView autoComplete = (TextView) headers.getView(sectionnum,
						convertView, parent);
				autoComplete.setBackgroundResource(sectionId);
				FilterCondition cond = (FilterCondition) section;
				// checkbox conditions show their name on the option row instead
				if(16 == cond.type) {
					autoComplete.setText("");
				} else {
					autoComplete.setText(cond.name);
				}
				return autoComplete;
			}

			if (position < size) {
				View adapterView = adapter.getView(position - 1, convertView,
						parent);
				adapterView.setBackgroundResource(sectionId);
				return adapterView;
			}
			position -= size;
			sectionnum++;
		}
		return null;
	}

	/**
	 * Result of mapping a list position to a section; position -1 with a null adapter means a
	 * header row or a position past the end.
	 */
	public class PositionAdapter {
		public int position;
		public int section;
		public FilterConditionOptionListAdapter adapter;
	}

	public PositionAdapter getPositionInAdaptor(int position) {
		PositionAdapter pa = new PositionAdapter();
		pa.position = -1;
		pa.adapter = null;
		int section = -1;
		if (getItemViewType(position) == TYPE_SECTION_HEADER) {
			return pa;
		}
		for (Object thisSection : this.sections.keySet()) {
			section++;
			FilterConditionOptionListAdapter a = sections.get(thisSection);
			int size = a.getCount() + 1;

			if (position == 0) {
				return pa;
			}
			if (position < size) {
				pa.adapter = a;
				pa.position = (position - 1);
				pa.section = section;
				return pa;
			}
			position -= size;
		}
		return pa;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int listPosition,
			long arg3) {
		// Header rows come back with a null adapter and are ignored.
		PositionAdapter pa = getPositionInAdaptor(listPosition);
		if (pa.adapter == null) {
			return ;
		}
		int position = pa.position;
		// The option adapter must update its checked value first, because the next lines copy that
		// value into the stored condition value.
		pa.adapter.onItemClick(arg0, arg1, position, arg3);
		// Converts the section number back to a condition index, since skipped conditions leave
		// gaps.
		int conditionId = sectionConditionIndexMap.get(pa.section);
		DAOFilterConditionValue value = conditionValues[conditionId];
		value.Value = pa.adapter.getCheckedValue();
		// Redraws rows so the check marks follow the new value.
		notifyDataSetChanged();
		if (delegate != null) {
			// The delegate gets a fresh Vector holding the same value objects, together with the
			// clicked list position.
			Vector values = new Vector();
			for (int i = 0; i < conditionValues.length; i++) {
				values.add(conditionValues[i]);
			}

			delegate.filterConditionListSelectedConditionValues(values,
					listPosition);
		}

	}

}

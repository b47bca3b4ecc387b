/*
 * Shows one filter condition's choices as checkable rows and keeps a single checked value string
 * for them. For type 5 each option is a row, and the value is the chosen option's index string.
 * For type 16 the row shows the condition name, and the value is "0" or "1", toggled by clicks.
 * The parent list adapter sets the first value and reads it back after forwarding a click.
 */
package renvolia.mobile.app.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.FilterConditionOption;

import java.util.ArrayList;

public class FilterConditionOptionListAdapter extends
		ArrayAdapter<FilterConditionOption> implements AdapterView.OnItemClickListener {

	ArrayList<FilterConditionOption> objects;

	String checkedValue = "";

	public String getCheckedValue() {
		return checkedValue;
	}

	public void setCheckedValue(String checkedValue) {
		this.checkedValue = checkedValue;
	}

	Context _context = null;
	FilterCondition filterCondition = null;
	LayoutInflater inflater = null;

	public FilterConditionOptionListAdapter(Context c, int textViewResourceId,
			FilterCondition filterCondition) {
		// The rows come from the condition's options array; getView casts them, so the layout must
		// produce a CheckedTextView.
		super(c, textViewResourceId, filterCondition.options);
		_context = c;
		this.filterCondition = filterCondition;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView autoComplete = (CheckedTextView)super
				.getView(position, convertView, parent);
		boolean checked = false;
		// 5: dropdown condition, 16: checkbox condition
		if(5 == this.filterCondition.type) {
			FilterConditionOption option = this.filterCondition.options[position];
			autoComplete.setText(option.name);
			checked = (option.index.equals(this.checkedValue));
		} else if (16 == this.filterCondition.type) {
			autoComplete.setText(this.filterCondition.name);
			// An empty value is stored back as "0", so later parsing sees a number.
			if (checkedValue == null || checkedValue.length() == 0) {
				checkedValue = "0";
			}
			int value = Integer.parseInt(checkedValue);
			// Any value other than 1 shows the row unchecked.
			if (1 == value) {
				checked = true;
			} else {
				checked = false;
			}
		}
		
		autoComplete.setChecked(checked);
		return autoComplete;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (5 == this.filterCondition.type) {
			FilterConditionOption option = this.filterCondition.options[position];
			this.setCheckedValue(option.index);
		} else if (16 == this.filterCondition.type) {
			// Toggles the value: "0" becomes "1", and any other number becomes "0".
			int currentValue = Integer.parseInt(getCheckedValue());
			this.setCheckedValue(Integer.toString(currentValue == 0 ? 1 : 0));
		}
	}
}

/*
 * Keeps a list's field definitions and the rows added page by page, and builds one Android view
 * per row. A row's view is a horizontal layout whose first child stacks, in field order, a text
 * view for each visible field with a non-empty display value, the first of them larger and bold;
 * the multi-select variant appends a centred, fixed-width check box pane. Display values come from
 * the row's FieldValue with the field's Id: choice fields go through the field's enum names, and
 * date and time fields through ADDComposite with the event id of the table's composite layout.
 */
package renvolia.mobile.app.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDComposite;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;

import java.util.Vector;

import org.json.me.JSONObject;

/**
 * Draws the rows of a list: each row shows the values of the visible fields, in field order
 */
public class ADDStyleListField
{
	FieldInfo[] _fields = null;
	Vector _rows = new Vector();
	ADDTable _table;

	public ADDStyleListField(Context ctx, int listType, JSONObject style, boolean useAlternateColors, ADDTable table)
	{
		_table = table;
	}

	public void setFields(FieldInfo[] headers)
	{
		_fields = headers;
	}

	// appends the rows of one page; each row is a FieldValue[]
	public void addRowData(Vector rows)
	{
		_rows.addAll(rows);
	}

	public Vector getRowData()
	{
		// A new Vector, so callers can add to or remove from it without changing the rows held
		// here.
		return new Vector(_rows);
	}

	public int getSize()
	{
		return _rows.size();
	}

	public void delete()
	{
		// Only the rows go; the fields set by setFields stay for the next rows added.
		_rows.removeAllElements();
	}

	public LinearLayout GetCustomLayout(Context ctx, int position, FieldValue[] row)
	{
		LinearLayout item = new LinearLayout(ctx);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.addView(GetValuesLayout(ctx, row));
		return item;
	}

	// multi-select row: child 1 holds the row's check box at the right edge
	public LinearLayout GetCustomLayout(Context ctx, int position, FieldValue[] row, boolean isSelected)
	{
		// The base row is built first, so the check box pane lands to the right of the values.
		LinearLayout item = GetCustomLayout(ctx, position, row);

		int width = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.LISTCHECKBOX_WIDTH);
		LinearLayout checkBoxPane = new LinearLayout(ctx);
		checkBoxPane.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		checkBoxPane.setGravity(Gravity.CENTER);

		CheckBox checkBox = new CheckBox(ctx);
		checkBox.setChecked(isSelected);
		// Neither focusable nor clickable, so touches reach the list row; the tick shows only the
		// isSelected passed in.
		checkBox.setFocusable(false);
		checkBox.setClickable(false);
		checkBoxPane.addView(checkBox);

		item.addView(checkBoxPane);
		return item;
	}

	LinearLayout GetValuesLayout(Context ctx, FieldValue[] row)
	{
		LinearLayout values = new LinearLayout(ctx);
		values.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 lets the values take all the width the check box pane leaves.
		values.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		int padding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(8);
		values.setPadding(padding, padding, padding, padding);

		if (row == null)
		{
			// the section of this row is still being loaded
			values.addView(GetTextView(ctx, "Loading...", false));
			return values;
		}

		boolean first = true;
		// With no fields set, a row draws as an empty padded layout.
		for (int i = 0; _fields != null && i < _fields.length; i++)
		{
			FieldInfo field = _fields[i];
			if (!field.Visible)
				continue;

			String text = GetDisplayValue(field, GetFieldValue(row, field.Id));
			// Empty values are skipped before first is cleared, so the bold title is the first
			// value actually shown.
			if (text == null || text.length() == 0)
				continue;

			values.addView(GetTextView(ctx, text, first));
			first = false;
		}

		return values;
	}

	String GetFieldValue(FieldValue[] row, String id)
	{
		// The first entry with the field's Id wins; null entries are skipped, and a field missing
		// from the row gives null.
		for (int i = 0; i < row.length; i++)
		{
			if (row[i] != null && row[i].Id.equals(id))
				return row[i].Value;
		}
		return null;
	}

	String GetDisplayValue(FieldInfo field, String value)
	{
		if (value == null || value.length() == 0)
			return value;

		switch (field.Type)
		{
		case 5: // choice
			return field.getDisplayStringForEnum(value);

		case 7: // date time
		case 13: // time
		case 14: // date
			// A date value of "0" means no date: null makes the caller skip the field.
			if (value.equals("0"))
				return null;
			int eventId = _table.getComposite().GetLayout().getEventId();
			return ADDComposite.GetDateTimeValue(value, field.Type, false, eventId);
		}

		return value;
	}

	TextView GetTextView(Context ctx, String text, boolean title)
	{
		TextView view = new TextView(ctx);
		// Text holding the HTML tag marker is rendered as HTML; any other text is shown as it is.
		if (text.contains(ConstantString.STR_HTML_TAG))
			view.setText(Html.fromHtml(text));
		else
			view.setText(text);

		view.setTextColor(ADDConstants.COLOR.TextCOLOR);
		view.setMaxLines(ADDConstants.FieldSettings.PT_TEXT_MAX_LINES);
		view.setEllipsize(TextUtils.TruncateAt.END);
		if (title)
		{
			view.setTextSize(16);
			view.setTypeface(view.getTypeface(), Typeface.BOLD);
		}
		else
			view.setTextSize(14);

		return view;
	}
}

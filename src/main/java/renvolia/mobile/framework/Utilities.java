package renvolia.mobile.framework;

import java.util.Hashtable;
import java.util.Vector;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOConstraintRange;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * String, date, id and data helpers shared by the framework and the app
 */
public class Utilities
{
	private static final String LAST_NUMERIC_ID = "LastNumericId";
	private static int _lastNumericId = 0;

	/**
	 * Replaces every occurrence of find in src, literally and case-sensitively
	 * @return src with the replacements, null for a null src
	 */
	public static String replace(String src, String find, String repl)
	{
		if (src == null || find == null || find.length() == 0)
			return src;
		return src.replace(find, repl == null ? "" : repl);
	}

	/**
	 * Replaces the first occurrence of find in src, literally
	 */
	public static String replaceFirst(String src, String find, String repl)
	{
		int pos = IndexOf(src, find, 0);
		if (pos < 0 || find.length() == 0)
			return src;
		return src.substring(0, pos) + (repl == null ? "" : repl) + src.substring(pos + find.length());
	}

	/**
	 * Splits src on the whole separator string, keeping empty tokens
	 * @return the tokens ("" gives one empty token), null for a null src
	 */
	public static String[] split_Str(String src, String separator)
	{
		if (src == null)
			return null;
		Vector tokens = new Vector();
		int start = 0;
		int pos;
		if (separator != null && separator.length() > 0)
		{
			while ((pos = src.indexOf(separator, start)) != -1)
			{
				tokens.addElement(src.substring(start, pos));
				start = pos + separator.length();
			}
		}
		tokens.addElement(src.substring(start));
		String[] result = new String[tokens.size()];
		tokens.copyInto(result);
		return result;
	}

	/**
	 * Splits src on the separator string, as split_Str
	 */
	public static String[] split(String src, String separator)
	{
		return split_Str(src, separator);
	}

	/**
	 * @return the position of find in src from fromIndex, -1 when absent or src is null
	 */
	public static int IndexOf(String src, String find, int fromIndex)
	{
		if (src == null)
			return -1;
		return src.indexOf(find, fromIndex);
	}

	/**
	 * @return the integer in s, or defaultValue when s is null or not a number
	 */
	public static int IntegerFromString(String s, int defaultValue)
	{
		if (s == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * Escapes s for HTML pasted into a single-quoted JavaScript string
	 */
	public static String escapehtml(String s)
	{
		if (s == null)
			return "";
		s = replace(s, "&", "&amp;");
		s = replace(s, "\\", "&#92;");
		s = replace(s, "<", "&lt;");
		s = replace(s, ">", "&gt;");
		s = replace(s, "\"", "&quot;");
		s = replace(s, "'", "&#39;");
		s = replace(s, "%", "&#37;");
		s = replace(s, "\r\n", "<br/>");
		s = replace(s, "\n", "<br/>");
		s = replace(s, "\r", "<br/>");
		return s;
	}

	/**
	 * Reads a JSON date "/Date(ms)/" (any case, with an optional +hhmm or -hhmm after the ms)
	 * @return the ms as a string; the input itself when it is no JSON date; null for null
	 */
	public static String jsonStringToDateTicks(String jsonDate)
	{
		if (jsonDate == null)
			return null;
		int start = jsonDate.toLowerCase().indexOf("/date(");
		if (start < 0)
			return jsonDate;
		start += "/date(".length();
		int end = jsonDate.indexOf(')', start);
		if (end < 0)
			return jsonDate;
		String ticks = jsonDate.substring(start, end);
		int zone = Math.max(ticks.indexOf('+', 1), ticks.indexOf('-', 1));
		if (zone > 0)
			ticks = ticks.substring(0, zone);
		return ticks;
	}

	/**
	 * @return data as Base64 text, null for null
	 */
	public static String Encode(byte[] data)
	{
		if (data == null)
			return null;
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * @return the bytes of Base64 text, null for null
	 */
	public static byte[] Decode(String data)
	{
		if (data == null)
			return null;
		return Base64.decode(data, Base64.DEFAULT);
	}

	/**
	 * A new local id for a row of the event's database: positive, unique, also across restarts
	 * (it counts on from the current time in seconds, and from the last id it gave, which the app's preferences keep)
	 */
	public static synchronized int getNumericId(int eventId)
	{
		SharedPreferences prefs = ADDApp.getTheApp().getSharedPreferences(ADDApp.getTheApp().getPackageName(), Context.MODE_PRIVATE);
		if (_lastNumericId == 0)
			_lastNumericId = prefs.getInt(LAST_NUMERIC_ID, 0);
		int now = (int) (System.currentTimeMillis() / 1000);
		if (now > _lastNumericId)
			_lastNumericId = now;
		else
			_lastNumericId++;
		prefs.edit().putInt(LAST_NUMERIC_ID, _lastNumericId).commit();
		return _lastNumericId;
	}

	/**
	 * A new globally unique string id (local id columns)
	 */
	public static String getId(int eventId)
	{
		return Application.getTheApp().GetDeviceFactory().GetUtil().getUUID();
	}

	/**
	 * Shows a message to the user (an OK dialog on a visible screen, else a toast); safe from any thread
	 */
	public static void showDialogOrToast(final String message)
	{
		if (message == null || message.length() == 0)
			return;
		Application.getTheApp().Enqueue(new Runnable()
		{
			public void run()
			{
				IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
				if (ADDApp.isActVisible())
				{
					confirmation.showDialog(message, 6, new ICallBack()
					{
						public void Call(CallContext ctx, Object data)
						{
						}
					});
				}
				else
				{
					confirmation.showStatus(message);
				}
			}
		});
	}

	/**
	 * @return the value of column col in row row of data, or defaultValue when there is none
	 */
	public static String getValuefromInstanceData(DAOInstanceData data, int row, int col, String defaultValue)
	{
		if (data == null || data.RecordList == null || row >= data.RecordList.size())
			return defaultValue;
		DAOInstanceData rowData = (DAOInstanceData) data.RecordList.elementAt(row);
		if (rowData == null || rowData.DataList == null || col >= rowData.DataList.size())
			return defaultValue;
		return ((DAOPropertyData) rowData.DataList.elementAt(col)).Value;
	}

	/**
	 * @return the first property data in dataList with the property id and path (null and "" are the same path), or null
	 */
	public static DAOPropertyData FindData(Vector dataList, int propertyId, String path)
	{
		if (dataList == null)
			return null;
		String findPath = path == null ? "" : path;
		for (int i = 0; i < dataList.size(); i++)
		{
			DAOPropertyData data = (DAOPropertyData) dataList.elementAt(i);
			if (data.Id == propertyId && findPath.equals(data.Path == null ? "" : data.Path))
				return data;
		}
		return null;
	}

	/**
	 * @return a filter condition value
	 */
	public static DAOFilterConditionValue prepareCondition(int ordinal, String value)
	{
		DAOFilterConditionValue cValue = new DAOFilterConditionValue();
		cValue.Ordinal = ordinal;
		cValue.Value = value;
		return cValue;
	}

	/**
	 * The group's constraints by constraint id (as a string): EnumOption[] for enums,
	 * IntRange for a single range, int[]{x, y} for dimensions
	 */
	public static Hashtable getContraintMapFromGroup(DAOADTGroup group)
	{
		Hashtable htConstraints = new Hashtable();
		if (group == null || group.Constraints == null)
			return htConstraints;
		for (int i = 0; i < group.Constraints.length; i++)
		{
			DAOConstraint dc = group.Constraints[i];
			if (3 == dc.Type)
			{
				if (dc.Enums != null)
				{
					EnumOption[] options = new EnumOption[dc.Enums.length];
					for (int j = 0; j < dc.Enums.length; j++)
					{
						options[j] = new EnumOption(dc.Enums[j]);
					}
					htConstraints.put(Integer.toString(dc.Id), options);
				}
			}
			else if (1 == dc.Type)
			{
				// only a single range is used
				if (dc.Ranges != null && 1 == dc.Ranges.length)
				{
					DAOConstraintRange constrRange = dc.Ranges[0];
					htConstraints.put(Integer.toString(dc.Id), new IntRange(Integer.parseInt(constrRange.MinValue), Integer.parseInt(constrRange.MaxValue)));
				}
			}
			else if (4 == dc.Type)
			{
				int[] XY = new int[2];
				if (dc.Dimensions == null)
				{
					XY[0] = 60;
					XY[1] = 60;
				}
				else
				{
					XY[0] = dc.Dimensions[0].DimX;
					XY[1] = dc.Dimensions[0].DimY;
				}
				htConstraints.put(Integer.toString(dc.Id), XY);
			}
		}
		return htConstraints;
	}
}

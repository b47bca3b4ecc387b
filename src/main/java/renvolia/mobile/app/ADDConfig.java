package renvolia.mobile.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IDevConfig;
import renvolia.mobile.framework.StoreMgr;

public class ADDConfig implements IDevConfig
{
	/**
	 * Opens the master event store up front; any failure propagates out of the constructor.
	 */
	public ADDConfig() throws Exception
	{
		// Make sure the master event store is opened
		Application.getTheApp().GetDeviceFactory().GetStore(Application.getMasterEventId());
	}

	/*******************************************
	 * getProperty method comment.
	 * 
	 * @param propName [in] Property name
	 * @return always null
	 */
	public String getProperty(String propName)
	{
		String propVal = null;

		return propVal;
	}

	/*******************************************
	 * getValue method comment.
	 *
	 * @param propId [in] Property id
	 * @param instanceId [in] Event id of the store
	 * @return the stored value, or null if there is none
	 */
	public String getValue(int propId, int instanceId)
	{
		ADDStore theStore = (ADDStore) StoreMgr.getDevStore(instanceId);

		SQLiteDatabase db = theStore.getTheDatabase();

		String result = null;

		Cursor cursor = null;

		try
		{
			String[] fields = { "Value" };
			String whereClause = "Id = ?";
			String[] whereParams = { Integer.toString(propId) };

			// The id is passed as a bound parameter. Only the first row's Value is returned. The
			// result is null when no row matches or the column is absent.
			cursor = db.query("Config", fields, whereClause, whereParams, null, null, null);

			cursor.moveToFirst();

			int count = cursor.getCount();

			if (count > 0)
			{
				int ct1 = cursor.getColumnIndex("Value");

				if (ct1 == -1)
				{
					return null;
				}

				String valParm = cursor.getString(ct1);

				result = valParm;
			}
		} 
		finally
		{
			// This also runs on the early return above, so the cursor is always closed.
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return result;
	}

	/*******************************************
	 * setValue method comment.
	 *
	 * @param propId [in] Property id
	 * @param propVal [in] Property value
	 * @param instanceId [in] Event id of the store
	 */
	public void setValue(int propId, String propVal,int instanceId)
	{
		ADDStore theStore = (ADDStore) StoreMgr.getDevStore(instanceId);

		SQLiteDatabase db = theStore.getTheDatabase();

		ContentValues values = new ContentValues();

		values.put("Id", Integer.toString(propId));
		values.put("Value", propVal);

		// Inserts the row, or replaces an existing row that conflicts on a unique key.
		db.replace("Config", null, values);
	}

	/**
	 * Fixed answers that never touch the store: 1 for ids 7 and 8, 0 for all others.
	 */
	@Override
	public int getIntValue(int propId) 
	{
		// Only properties 7 and 8 are enabled
		if (propId == 7 || propId == 8) 
		{
			return 1;
		}
		return 0;
	}
}

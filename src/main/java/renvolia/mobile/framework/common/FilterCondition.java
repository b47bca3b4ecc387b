/*
 * Holds one filter condition read from JSON. When the condition names an option filter, its
 * options can be rebuilt from that filter's local results for an event, and updateDynamicOptions
 * relies on the optionFilterId that fromJSON sets.
 */
package renvolia.mobile.framework.common;

import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class FilterCondition implements IWebResponseParam{
	public int ordinal;
	public int type;
	public int optionFilterId;
	public int propId;
	public String name;
	public FilterConditionOption options[];
	
	/**
	 * Method to deserialize json object
	 */
	
	public void fromJSON(JSONObject jo) throws JSONException
	{
		ordinal = jo.getInt("ORD");
		type = jo.getInt("TP");
		// A missing FID gives zero, which makes updateDynamicOptions do nothing.
		optionFilterId = jo.optInt("FID");
		propId = jo.optInt("PID");
		name = jo.getString2("NM");
		
		options = (FilterConditionOption[])jo.optArray("OPT", "FilterConditionOption");
	}
	
	public void updateDynamicOptions(int eventId)
	{	
		if(optionFilterId > 0)
		{
			// Options are cleared first, so they stay null when the filter returns no rows.
			options = null;
			DAOInstanceData entries = null;
			Vector params = null;
			try {
				entries =  FilterRequestLocal.RunFilter(optionFilterId, params, eventId);
				if((entries != null) && (entries.RecordList != null) && (entries.RecordList.size() != 0 ))
				{
					options  = new FilterConditionOption[entries.RecordList.size()];
					for(int j=0; j < entries.RecordList.size(); j++) {
						DAOInstanceData optionFilterRecord = (DAOInstanceData)entries.RecordList.elementAt(j);
						FilterConditionOption option = new FilterConditionOption();
						// Column one holds the index and column zero the name, and a row with
						// fewer than two columns throws into the catch below.
						option.index = ((DAOPropertyData)optionFilterRecord.DataList.elementAt(1)).Value;
						option.name = ((DAOPropertyData)optionFilterRecord.DataList.elementAt(0)).Value;
						options[j] = option;
					}
				}
			} catch (java.lang.Exception e) {
				// Any failure yields an empty array, unlike the null left when there are no rows.
				options = new FilterConditionOption[0];
			}
		}
	}
	
}

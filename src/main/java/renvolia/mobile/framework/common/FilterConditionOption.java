/*
 * One selectable option of a filter condition, holding a display name and an index read from the
 * NM and IDX keys.
 */
package renvolia.mobile.framework.common;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class FilterConditionOption implements IWebResponseParam
{
	public String name;
	public String index;
	
	/**
	 * Method to deserialize json object
	 */
	
	public void fromJSON(JSONObject jo) throws JSONException
	{
		index = jo.getString2("IDX");
		name = jo.getString2("NM");
	}
}

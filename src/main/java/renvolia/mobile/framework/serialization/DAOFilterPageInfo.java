package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/// <summary>
/// If null page info is not set, all data are returned. Sort by used for sorting only, main key is counter.
/// </summary>
public class DAOFilterPageInfo extends WebRequestParam{
	
    public  int PageNumber;
    public int PageSize;
    /// <summary>
    /// The key value of the last row on the previous page. 
    /// </summary>
    public int KeyColumnValue;
    public String SortColumnValue;
	/**
	 * All four keys are always written. An unset int goes out as 0, and a null SortColumnValue is
	 * passed to put as it is.
	 */
	public JSONObject toJSON() throws JSONException {

			JSONObject jobj = new JSONObject();
			jobj.put("PageNumber",PageNumber);
			jobj.put("PageSize",PageSize);
			jobj.put("KeyColumnValue",KeyColumnValue);
			jobj.put("SortColumnValue",SortColumnValue);

			return jobj;
	}


}

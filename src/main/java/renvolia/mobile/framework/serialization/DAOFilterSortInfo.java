package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/// <summary>
/// Used to perform sort on a list that is loaded from a filter
/// </summary>
public class DAOFilterSortInfo extends WebRequestParam{
	
	
    /// <summary>
    /// 0 = asc, 1 = desc, 2 = clear. When changing data while having sort, make sure to clear the controls sort settings.
    /// </summary>
    public int Direction;
    /// <summary>
    /// The sort order if the property order.
    /// </summary>
    public int Order;
    public int PropertyId;
    /// <summary>
    /// If related property or dataview joined, this field contains the path '.' separated list.
    /// </summary>
    public String PropertyPath;
    
	/**
	 * Direction is sent as set, with no check against 0, 1 or 2. All four keys are always written,
	 * including a null PropertyPath.
	 */
	public JSONObject toJSON() throws JSONException {

			JSONObject jobj = new JSONObject();
			jobj.put("Direction",Direction);
			jobj.put("Order",Order);
			jobj.put("PropertyId",PropertyId);
			jobj.put("PropertyPath",PropertyPath);
			return jobj;
			
	}

}

/*
 * Holds one per-property error read from JSON: its error code, the property Id and its Name.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPropError implements IWebResponseParam {

	public int Error;
	public int Id;
	public String Name;

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.Error = json.getInt("Error");
		this.Id = json.getInt("Id");
		this.Name = json.getString2("Name");
	}
	
}

/*
 * Holds one property value of an action: the property id and type, and a Value that getString
 * requires to be present.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOActionProperty implements IWebResponseParam {
	public int PropertyId;
	public int PropertyType;
	public String Value;

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.PropertyId = json.getInt("PropertyId");
		this.PropertyType = json.getInt("PropertyType");
		this.Value = json.getString("Value");
	}
}

/*
 * Holds a poll result: an error code, an id, a message and a single option under "Options".
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPollResult implements IWebResponseParam{
	public int ErrorCode;
	public int Id;
	public String Message;
	public DAOADTPollOption Options;
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.ErrorCode = json.getInt("ErrorCode");
		this.Id = json.getInt("Id");
		this.Message = json.getString2("Message");
		// Options is always replaced by a new object, which keeps default values when "Options" is
		// missing or not an object.
		Options = new DAOADTPollOption();
		JSONObject jo = json.optJSONObject("Options");
		if (jo != null)
			this.Options.fromJSON(json.getJSONObject("Options"));
	}
}

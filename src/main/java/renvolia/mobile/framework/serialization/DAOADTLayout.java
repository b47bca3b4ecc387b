/*
 * Parses a layout response: the layout under "LT" and its composites under "CO", keeping the whole
 * input as text in webResponse.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTLayout implements IWebResponseParam {
	public DAOLayout Layout;
	public DAOADTComposite[] Composites;
	public String webResponse;
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.webResponse = json.toString();
		this.Layout = new DAOLayout();
		this.Layout.fromJSON(json.getJSONObject("LT"));
		this.Composites = (DAOADTComposite[]) json.optArray("CO", "DAOADTComposite");
	}
	
	/**
	 * The text is parsed into a JSONObject first, so malformed input throws JSONException before
	 * any field changes.
	 */
	public void fromString(String json) throws JSONException {
		JSONObject target = new JSONObject(json);
		fromJSON(target);
	}
	
}

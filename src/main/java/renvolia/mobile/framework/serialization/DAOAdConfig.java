/*
 * Parses ad configuration: a cache time plus vectors of layout ids and context keys.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.Utilities;

import java.util.Date;
import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAdConfig implements IWebResponseParam {
	Date CacheTime = new Date();
	public Vector ContextKeys;
	public Vector LayoutIds;
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		// The cache time string is first turned into ticks as text and then parsed as a long; a
		// non-numeric result makes parseLong throw NumberFormatException.
		String ct = Utilities.jsonStringToDateTicks(json.getString2("CacheTime"));
		CacheTime.setTime(Long.parseLong(ct));
		LayoutIds = json.optVector("LayoutIds", "DAOAdConfig");
		ContextKeys = json.optVector("ContextKeys", "DAOAdConfig");
	}
}

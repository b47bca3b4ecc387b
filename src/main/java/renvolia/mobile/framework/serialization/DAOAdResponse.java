/*
 * Parses a server reply listing ads into the Ads vector. fromJSON does not read adconfig, so that
 * field keeps whatever value it already had.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAdResponse implements IWebResponseParam {
 public Vector Ads;
 public DAOAdConfig adconfig;

 public void fromJSON(JSONObject jobj) throws JSONException {

		     Ads = jobj.optVector("Ads", "DAOAdData") ;
		 
	}
}

/*
 * Implements the response interface with an empty fromJSON, so parsing into it reads nothing from
 * the object.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAttachmentInfo  implements IWebResponseParam {

	public void fromJSON(JSONObject jobj) throws JSONException {
	}

}

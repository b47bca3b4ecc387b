/*
 * Response parameters that fill their own fields from a parsed JSONObject.
 */
package renvolia.mobile.framework;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public interface IWebResponseParam
{
    void fromJSON(JSONObject data)  throws JSONException;
}

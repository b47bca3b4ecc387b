/*
 * Request parameters that render themselves as a JSONObject and as JSON text.
 */
package renvolia.mobile.framework;

import org.json.me.JSONException;
import org.json.me.JSONObject;
import org.json.me.JSONString;

public interface IWebRequestParam extends JSONString
{
    JSONObject toJSON() throws JSONException;
}

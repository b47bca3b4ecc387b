/*
 * Reads one login-scheme mapping: a position, a property id and path, a usage type and a
 * remember-me flag, under long JSON keys.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLoginSchemeMapping implements IWebResponseParam
{
    public int Position;
    public int PropertyId;
    public String PropertyPath;
    public int PropUsageType;
    public int RememberMe;

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        Position = jsonObject.getInt("Position");
        PropertyId = jsonObject.getInt("PropertyId");
        // Only PropertyPath uses getString2; the four int keys are required.
        PropertyPath = jsonObject.getString2("PropertyPath");
        PropUsageType = jsonObject.getInt("PropUsageType");
        RememberMe = jsonObject.getInt("RememberMe");
    }
}

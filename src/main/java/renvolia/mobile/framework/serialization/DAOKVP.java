/*
 * Holds one key/value string pair, which toJSON writes and fromJSON reads under the same keys
 * "Key" and "Val".
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOKVP extends WebRequestParam implements IWebResponseParam
{
    public String Key;
    public String Val;

    /**
     * Package-private constructor that leaves both fields null until fromJSON fills them.
     */
    DAOKVP() { }

    public DAOKVP(String key, String value)
    {
        Key = key;
        Val = value;
    }
    
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Key", Key);
        jsonObject.put("Val", Val);
        return jsonObject;
    }
    
    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        // Both values are read with getString2, the same accessor the other optional strings in
        // these classes use.
        Key = jsonObject.getString2("Key");
        Val = jsonObject.getString2("Val");
    }
}

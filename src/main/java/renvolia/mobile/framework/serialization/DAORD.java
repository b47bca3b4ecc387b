/*
 * Reads one record of DAOIDM's compact format: an instance id, the values in property-column order
 * and an optional nested record set.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAORD implements IWebResponseParam
{
    public int InstanceId;
    public Vector RowData;
    public JSONObject R;

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        InstanceId = jsonObject.getInt("I");
        // Values line up by index with DAOIDM's PropId and Path and can include JSONObject.NULL.
        RowData = (Vector)jsonObject.optVector("V", "String");
        // Stays null when "R" is absent; DAOIDM.getInner passes it to a new DAOIDM.
        R = jsonObject.optJSONObject("R");
    }
}

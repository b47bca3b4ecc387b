/*
 * Reads an operation response with a return code, a message and a payload "Obj" whose JSON form
 * decides how it is built: as a typed object, as a typed array, or as the raw value.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOOpResponse implements IWebResponseParam
{
    public int Ret;
    public String Msg;
    public Object Obj;
    public String objType;

    /**
     * objType names the payload class that JSONSerializer.constructObject and optArray use to
     * build typed payloads.
     */
    public DAOOpResponse(String objType)
    {
        this.objType = objType;
    }

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        Ret = jsonObject.getInt("Ret");
        Msg = jsonObject.getString("Msg");
        Obj = null;
        // The object form is tested first, then the array form, and any other value, such as a
        // number or string, is kept raw.
        JSONObject jo = jsonObject.optJSONObject("Obj");
        
        if (jo != null)
        {
            Obj = JSONSerializer.constructObject(jo, objType);
        }
        else
        {
            JSONArray ja = jsonObject.optJSONArray("Obj");
            if (ja != null)
            {
                Obj = jsonObject.optArray("Obj", objType);
            }
            else
            {
                Obj = jsonObject.get("Obj");
            }
        }
    }
}

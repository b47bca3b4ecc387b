/*
 * Holds one property value, an id with an optional path, which toJSON and fromJSON write and read
 * under the same keys. getUId builds a unique key from the path and the id.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOPropertyData extends WebRequestParam implements IWebResponseParam
{
    public int Id;
    public String Path;
    public String Value;

    /**
     * Package-private constructor used before fromJSON or by DAOIDM, which sets the fields
     * directly.
     */
    DAOPropertyData() { }

    public DAOPropertyData(int id, String path, String value)
    {
        Id = id;
        Path = path;
        Value = value;
    }
    
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Id", Id);
        jsonObject.put("Path", Path);
        jsonObject.put("Value", Value);
        return jsonObject;
    }
    
    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        Id = jsonObject.getInt("Id");
        Path = jsonObject.getString2("Path");
        Value = jsonObject.getString2("Value");
    }
    
    /**
     * The path is put in front of the id when the path is non-empty. Id 7 with Path "A.B" gives
     * "A.B.7", and Id 7 with a null or empty Path gives "7".
     */
    public String getUId()
    {
        String id = Integer.toString(Id);
        if (Path != null && !Path.equals("")) id = Path + "." + id;
        return id;
    }
}

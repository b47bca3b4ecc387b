/*
 * Reads an operation result with an error code, an id, a message and per-property errors. The
 * message can later be replaced through setMessage.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOOpResult implements IWebResponseParam
{
    public int Error;
    public int ID;
    private String Msg;
    public Object Data;
    public DAOADTPropError[] PropError;
    /**
     * Starts as an empty string and is not touched by fromJSON; Data is not set by fromJSON
     * either.
     */
    public String EventData = "";

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        Error = jsonObject.getInt("Error");
        ID = jsonObject.getInt("ID");
        Msg = jsonObject.getString2("Msg");
        // Each "PropError" element is built as a DAOADTPropError.
        PropError = (DAOADTPropError[])jsonObject.optArray("PropError", "DAOADTPropError");
    }

    public String getMessage()
    {
        return Msg;
    }

    /**
     * Replaces Msg with the result of GetCompositeString on the object that Application.getTheEL
     * returns for eventId.
     */
    public void setMessage(String message, int eventId)
    {
        Msg = Application.getTheEL(eventId).GetCompositeString(message);
    }
}

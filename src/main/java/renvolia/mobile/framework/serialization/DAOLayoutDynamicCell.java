/*
 * Reads one dynamic cell of a layout: its composite id and its ordinal.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutDynamicCell implements IWebResponseParam
{
    public int UserId;
    public int CompositeId;
    public int Ordinal;
    /**
     * Filled by DAOLayout.fromJSON, not from the cell's JSON; UserId is not set here either.
     */
    public int LayoutId;

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        CompositeId = jsonObject.getInt("C");
        Ordinal = jsonObject.getInt("O");
    }
}

/*
 * Reads one placement of a menu item in a menu: its level, menu and item ids, context, order and
 * visibility flag.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutMenuCell implements IWebResponseParam
{
    public int Level;
    public int MenuId;
    public int MenuItemId;
    public String Context;
    public int Order;
    public int Visible;

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        // Context uses getString2; all the int keys are read with getInt and must be present.
        Context = jsonObject.getString2("C");
        Level = jsonObject.getInt("L");
        MenuId = jsonObject.getInt("I");
        MenuItemId = jsonObject.getInt("II");
        Order = jsonObject.getInt("O");
        Visible = jsonObject.getInt("V");
    }
}

/*
 * Reads a menu definition, with its header and style flags, CSS, filter, image size, name, style
 * and type, plus an optional array of menu cells, from short JSON keys.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutMenu implements IWebResponseParam
{
    public boolean ShowHeader;
    public boolean UseExStyle;
    public String CSS;
    public int FilterId;
    public int ImageSize;
    public String Name;
    public int Style;
    public int Type;
    public DAOLayoutMenuCell[] MenuCells;

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        // getBoolean and getInt throw JSONException for a missing key, so H, ES, F, IS, S and T
        // are required.
        ShowHeader = jsonObject.getBoolean("H");
        UseExStyle = jsonObject.getBoolean("ES");
        CSS = jsonObject.getString2("C");
        FilterId = jsonObject.getInt("F");
        ImageSize = jsonObject.getInt("IS");
        Name = jsonObject.getString2("N");
        Style = jsonObject.getInt("S");
        Type = jsonObject.getInt("T");
        // Each element of "LMC" is built through DAOLayoutMenuCell.fromJSON; the array can be
        // absent.
        MenuCells = (DAOLayoutMenuCell[])jsonObject.optArray("LMC", "DAOLayoutMenuCell");
    }
}

/*
 * Reads a screen layout, with its grid size, security flags and cells, from short JSON keys. After
 * each cell array is read, every cell is stamped with this layout's Id. Id is read first so that
 * the id is known when the cells are stamped.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayout implements IWebResponseParam
{
    public int Id;
    public int Columns;
    public int IsSecure;
    public String Name;
    public String Orientation;
    public int Rows;
    public int SecurityLevel;
    public int Trackable;
    public DAOLayoutStaticCell[] StaticCells;
    public String modifiedAt;
    public DAOLayoutDynamicCell[] DynamicCells;
    public DAOLayoutPubSub[] PubSub;
    public String DefaultCell;
    public int DefaultFocusCell;
    public int Sink;
    public int IsVolatile;
    public int LayoutType;
    public int IsMobile;
    public int FilterId;
    public int InstancePropId;

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        // getInt and getString throw JSONException for a missing key, so I, C, S, O, R, SL, T and
        // M are required; Name uses optString2.
        Id = jsonObject.getInt("I");
        Columns = jsonObject.getInt("C");
        IsSecure = jsonObject.getInt("S");
        Name = jsonObject.optString2("N");
        Orientation = jsonObject.getString("O");
        Rows = jsonObject.getInt("R");
        SecurityLevel = jsonObject.getInt("SL");
        Trackable = jsonObject.getInt("T");
        StaticCells = (DAOLayoutStaticCell[])jsonObject.optArray("SC", "DAOLayoutStaticCell");

        // Unlike PubSub below, this loop does not check for null.
        for (int i = 0; i < StaticCells.length; i++)
        {
            // Cell JSON carries no layout id, so the owning layout supplies it.
            StaticCells[i].LayoutId = Id;
        }

        modifiedAt = jsonObject.getString2("M");
        DynamicCells = (DAOLayoutDynamicCell[])jsonObject.optArray("DC", "DAOLayoutDynamicCell");
        for (int i = 0; i < DynamicCells.length; i++)
        {
            DynamicCells[i].LayoutId = Id;
        }
        PubSub = (DAOLayoutPubSub[])jsonObject.optArray("PS", "DAOLayoutPubSub");
        // PubSub is checked for null before its owner id is set, because "PS" can be absent.
        if (PubSub != null)
        {
            for (int i = 0; i < PubSub.length; i++)
            {
                PubSub[i].LayoutId = Id;
            }
        }
        // V and TP are read in order inside one try. If V is missing, TP is not read and both keep
        // their earlier values; the error goes to InnerException and parsing goes on.
        try
        {
            IsVolatile = jsonObject.getInt("V");
            LayoutType = jsonObject.getInt("TP");
        }
        catch (Exception ex)
        {
            RenvoliaException.InnerException(ex);
        }
        // optInt lets FI and IP be absent.
        FilterId = jsonObject.optInt("FI");
        InstancePropId = jsonObject.optInt("IP");
    }
}

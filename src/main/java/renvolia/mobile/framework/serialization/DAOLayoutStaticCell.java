/*
 * Reads one fixed cell of a layout grid: its row, column, size strings, ordinal, poll interval,
 * visibility and condition key.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutStaticCell implements IWebResponseParam
{
    public int Column;
    public int CompositeType;
    public String Height;
    public int Ordinal;
    public int PollInterval;
    public int Row;
    /**
     * Slider is not read by fromJSON and keeps its default.
     */
    public int Slider;
    public int Visible;
    public String Width;
    public String ConditionKey;
    /**
     * LayoutId is filled in by DAOLayout.fromJSON, and DefaultLayoutId is not set here.
     */
    public int LayoutId;
    public int DefaultLayoutId;

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        // C, CT, O, P, R and V are required ints; H, W and CK are read with getString2.
        Column = jsonObject.getInt("C");
        CompositeType = jsonObject.getInt("CT");
        Height = jsonObject.getString2("H");
        Ordinal = jsonObject.getInt("O");
        PollInterval = jsonObject.getInt("P");
        Row = jsonObject.getInt("R");
        Visible = jsonObject.getInt("V");
        Width = jsonObject.getString2("W");
        ConditionKey = jsonObject.getString2("CK");
    }
}

/*
 * Reads a menu item from short JSON keys. It picks which count query to keep based on a
 * configuration value, then remaps some ItemData values through upgradeLayouts. The image name is
 * stored in lower case.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutMenuItem implements IWebResponseParam
{
    public String ExpressionSql;
    public String Image;
    public String ItemData;
    public String Name;
    public String CountSql;
    public String ItemKey;
    public int Id;
    public int Type;

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        Image = jsonObject.getString2("M");
        // Only a non-empty image name is lowered, so null passes through unchanged.
        if (Image != null && Image.length() > 0) Image = Image.toLowerCase();
        ItemData = jsonObject.getString2("D");
        Name = jsonObject.getString2("N");
        Type = jsonObject.getInt("T");

        // When config value 8 is 1, only "S" is used. Otherwise "SU" is preferred and "S" is the
        // fallback when "SU" gives null.
        if (Application.getTheConfigMgr().getIntValue(8) == 1)
        {
            CountSql = jsonObject.getString2("S");
        }
        else
        {
            CountSql = jsonObject.getString2("SU");
            if (CountSql == null) CountSql = jsonObject.getString2("S");
        }

        ExpressionSql = jsonObject.getString2("E");
        ItemKey = jsonObject.getString2("K");
        Id = jsonObject.getInt("I");
        // Runs last, after ItemData has been read.
        upgradeLayouts();
    }

    /**
     * The checks run in sequence, so the output of the first can match the second. "12000754"
     * becomes "12001912" and then "12002416" in one call, while "12000749" becomes "12001592". A
     * null ItemData is left as it is.
     */
    public void upgradeLayouts()
    {
        if (ItemData == null) return;
        if (ItemData.equalsIgnoreCase(Integer.toString(12000754)))
        {
            ItemData = Integer.toString(12001912);
        }
        if (ItemData.equalsIgnoreCase(Integer.toString(12001912)))
        {
            ItemData = Integer.toString(12002416);
        }
        if (ItemData.equalsIgnoreCase(Integer.toString(12000749)))
        {
            ItemData = Integer.toString(12001592);
        }
    }
}

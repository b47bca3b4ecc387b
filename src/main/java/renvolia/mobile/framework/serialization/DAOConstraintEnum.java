/*
 * One enumeration value of a constraint, read from "IN", "N" and "O". IsVisible is never read, and
 * the parent constraint sets ConstraintID.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOConstraintEnum  implements IWebResponseParam {
    public int ConstraintID;
    public  boolean IsVisible;
    public  int Order;
    public  int Index;
    public  String Name;


	public void fromJSON(JSONObject jobj) throws JSONException{
		Index = jobj.getInt("IN");
		Name = jobj.getString2("N");
	    Order = jobj.getInt("O");
	       
	}

}

/*
 * Holds the outcome of an authentication call, filled from JSON where each field uses the key of
 * the same name.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAuthResult  implements IWebResponseParam {

	 	public int ErrorCode;
	    public String ErrorMsg;
	    public int IsRegistered;
	    public int LoggedIn;
	    public int RegStatus;
	    public int KeyFieldID;
	    public int NextLayoutId;
	    public String Token;
	    public int UserId;
	    public String UserName;
	    public String Data;
	    

	/**
	 * RegStatus is never read here, so it keeps its prior value, which is 0 on a new instance.
	 * getInt throws JSONException when a numeric key is missing or cannot be read as a number.
	 */
	public void fromJSON(JSONObject jobj) throws JSONException {

				this.ErrorCode=jobj.getInt("ErrorCode");
				this.ErrorMsg=jobj.getString2("ErrorMsg");
				this.IsRegistered=jobj.getInt("IsRegistered");
				this.LoggedIn=jobj.getInt("LoggedIn");
				this.KeyFieldID = jobj.getInt("KeyFieldID");
				this.NextLayoutId=jobj.getInt("NextLayoutId");
				this.Token=jobj.getString2("Token");
				this.UserId=jobj.getInt("UserId");
				this.UserName=jobj.getString2("UserName");
				this.Data  = jobj.getString2("Data");
				
	}

}

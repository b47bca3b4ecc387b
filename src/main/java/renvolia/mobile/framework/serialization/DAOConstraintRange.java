/*
 * One allowed range of a constraint. Its minimum and maximum are kept as strings from "MI" and
 * "MA", its index comes from "IN", and the parent constraint fills ConstraintId.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOConstraintRange   implements IWebResponseParam  {


 public  int ConstraintId;
 public  String MinValue;
 public  String MaxValue;
 public  int Index;
 

	public void  fromJSON(JSONObject jobj) throws JSONException{
	    Index = jobj.getInt("IN");
	    MaxValue = jobj.getString("MA");
	    MinValue = jobj.getString("MI");


}

}

/*
 * One dimension entry of a constraint, holding an index and X and Y sizes. The parent constraint
 * fills ConstraintId after parsing.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOConstraintDimension  implements IWebResponseParam{
 public  int ConstraintId;
 public  int DimX;
 public  int DimY;
 public  int Index;
 
	public void fromJSON(JSONObject jobj) throws JSONException{
		Index = jobj.getInt("IN");
		DimX = jobj.getInt("X");
		DimY = jobj.getInt("X");
		
	}

}

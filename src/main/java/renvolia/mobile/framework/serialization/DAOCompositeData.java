/*
 * Holds one named value belonging to a composite, read from the keys "C", "N" and "V".
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOCompositeData implements IWebResponseParam {
	
 public  String Context;
 public  String Name;
 public  String Value;
 public  int Type;
 
	/**
	 * All three text keys are read with getString. Type is never read, so it stays at its prior
	 * value.
	 */
	public void fromJSON(JSONObject jobj) throws JSONException{
		
		Context = jobj.getString("C");
	    Name = jobj.getString("N");
	    Value = jobj.getString("V");
	}

}

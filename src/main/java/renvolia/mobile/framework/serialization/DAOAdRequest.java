/*
 * Carries an ad query between client and server: layout id, context key, ad id, and the Size and
 * Min counts, which default to 4 and 1. fromJSON overwrites every field, including the date, and
 * toJSON sends the query fields under the same key names.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Date;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAdRequest extends WebRequestParam implements IWebResponseParam {
	/**
	 * Leaves LayoutId and AdId at 0 and ContextKey null, while Size and Min keep their field
	 * defaults of 4 and 1.
	 */
	DAOAdRequest()
	{
		
	}
	public DAOAdRequest(int layoutid, String context, int adid)
	{
		AdId = adid;
		LayoutId = layoutid;
		ContextKey = context;
	}
 public Date date = new Date();
 public int LayoutId;
 public String ContextKey;
 public int Size  = 4;
 public int Min =1 ;
 public int AdId;
 

	public void fromJSON(JSONObject jobj) throws JSONException{

		// Utilities.jsonStringToDateTicks turns the "Date" text into a tick count string, which is
		// then parsed as a long. A non-numeric result throws NumberFormatException, not
		// JSONException.
		String tempdate = Utilities.jsonStringToDateTicks(jobj.getString2("Date")); 
		date.setTime(Long.parseLong(tempdate));
	
		LayoutId = jobj.getInt("LayoutId");
		ContextKey = jobj.getString2("ContextKey");
		 Size = jobj.getInt("Size");
		 Min = jobj.getInt("Min");
		 AdId = jobj.getInt("AdId");
		
	}

	public JSONObject toJSON() throws JSONException {

			JSONObject jobj = new JSONObject();
		
			jobj.put("Date","3/3/2010");
			jobj.put("LayoutId",LayoutId);
			jobj.put("ContextKey",ContextKey);
			jobj.put("Size",Size);
			jobj.put("Min",Min);
			jobj.put("AdId",AdId);

			return jobj;
	}
}

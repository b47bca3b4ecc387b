/*
 * Builds the per-request context sent with calls: profile and session GUIDs plus a "Data" list of
 * DAOKVP key/value pairs. The list always begins with device type, IMEI, event id and app info in
 * that order. The schema version follows when it is positive, then the cookie's context and user
 * id when Cookie holds a Cookie. Each call reads configuration, device info and app info from
 * application singletons. The InvokeCallContext and Data fields are not written; the "Data" key
 * carries the locally built vector instead.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAORenvoliaContext extends WebRequestParam {

	    public String ProfileGUID;
	    public String SessionGUID ;
	    public int EventId;
	    
	    public  int SchemaVersion;
	    
	    // only a Cookie instance adds its context and user id to the request data
	    public Object Cookie;
	    public String InvokeCallContext;
	    
	    public Vector Data;


	    public JSONObject toJSON() throws JSONException {

	    		JSONObject jobj = new JSONObject();
	    		
	    		// configuration entry 7 holds the device type sent as "mc"
	    		int mc = Application.getTheConfigMgr().getIntValue(7);
	    		
	    		
	    		jobj.put("ProfileGUID",ProfileGUID);
	    		jobj.put("SessionGUID",SessionGUID);
	    		Vector vec = new Vector();
	    		
	    		
	    		DAOKVP kvp=new DAOKVP("mc",Integer.toString(mc));

	    		DAOKVP kvpimei;

	    		kvpimei=new DAOKVP("imei",Application.getTheApp().getDeviceInfo().getDeviceIMEIId());
    		 
	    		DAOKVP eventid=new DAOKVP("ev",Integer.toString(EventId));
	    		String appinfo = ADDApp.getTheApp().getAppInfo();
	    		DAOKVP kvpap=new DAOKVP("ap",appinfo);

	    		vec.addElement(kvp);
	    		vec.addElement(kvpimei);
	    		vec.addElement(eventid);
	    		vec.addElement(kvpap);
	    		
	    		// A SchemaVersion of 0 or below leaves out the "sv" pair; for example, 3 adds
	    		// ("sv", "3").
	    		if (SchemaVersion >0)
	    		{
	    			DAOKVP kvpSV = new DAOKVP("sv", Integer.toString(SchemaVersion));
	    			vec.addElement(kvpSV);
	    		}
	    		
	    		// In Cookie.getClass() the name resolves to the field, because Java prefers a
	    		// variable when a simple name could be either, while Cookie.class and the cast
	    		// name the type. equals on the class matches the exact class only, not subclasses.
	    		if (Cookie.getClass().equals(Cookie.class))
	    		{
	    			Cookie c = (Cookie) this.Cookie;
	    			 DAOKVP  cookieKVP=new DAOKVP("context1",c.getContext1());
	    			 
		    		 vec.addElement(cookieKVP);
	    		    		
		    		 // A user id of 0 or below adds no "userid" pair, so such a cookie sends only
		    		 // its context.
		    		 if(   c.getUserId() > 0)
	    			{
	 	    			DAOKVP  userKVP=new DAOKVP("userid",Integer.toString( c.getUserId()));
		    		    vec.addElement(userKVP);
	    			}
	    			 
	    		}

    			jobj.put("Data",vec);

	    		return jobj;
	    }
}

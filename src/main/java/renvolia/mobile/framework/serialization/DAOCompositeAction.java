/*
 * Describes one action attached to a composite, parsed from single- and double-letter keys. The
 * owning composite fills CompositeId, not this class.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOCompositeAction implements IWebResponseParam {

	    public  int CompositeId;
	    public int ActionId;
	    public int Position;
	    public int Style;
	    public  int DisplayLocation;
	    public  int Context;
	    public  int Validate;
	    public  int CompApplicable;
	    public  String Name;
	    public  String ConditionKey;
	    public  String NextCompActionParam;
	    public  int NextCompActionId;
		
		/**
		 * Eight of the twelve fields are read. CompositeId, CompApplicable, NextCompActionParam
		 * and NextCompActionId keep their prior values. ConditionKey is read with getString, while
		 * Name uses getString2.
		 */
		public void fromJSON(JSONObject jobj) throws JSONException{
			    ActionId = jobj.getInt("A");
			    ConditionKey = jobj.getString("CK");
			    Context = jobj.getInt("C");
			    DisplayLocation = jobj.getInt("L");
			    Name = jobj.getString2("N");
			    Position = jobj.getInt("P");
			    Style = jobj.getInt("S");
			    Validate = jobj.getInt("V");

}

}

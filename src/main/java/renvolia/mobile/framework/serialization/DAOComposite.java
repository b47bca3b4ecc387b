/*
 * Parses a UI composite from JSON keyed by short codes, including nested actions, data items and
 * sub-composite ids. Once the action array is read, this composite's Id is copied into every
 * action so that each action records its owner.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOComposite implements IWebResponseParam{
	   
	    public int Id;
	    public  String Name;
	    public  int Type;
	    public  int DataSource;
	    public int CompositeType;
	    public int LoadFilterId;
	    public String Width;
	    public  String Height;
	    public int Style;
	    public int PredefinedActions;
	    public int[] SubComposites;
	    public  DAOCompositeAction[] CompositeActions;
	    public  DAOCompositeData[] CompositeData;


	public void fromJSON(JSONObject jobj) throws JSONException{
			// Id has to be read before the action array, because the loop below copies it into
			// each action.
			Id = jobj.getInt("I");
			CompositeType = jobj.getInt("CT");
			DataSource = jobj.getInt("D");
			// Height is set to the string "0" on every parse instead of being read, while Width
			// comes from "W".
			Height = "0";
			LoadFilterId = jobj.getInt("LF");
			Name = jobj.getString2("N");
			PredefinedActions = jobj.getInt("PA");
			Style = jobj.getInt("S");
			Type = jobj.getInt("T");
			Width = jobj.getString2("W");
			// The cast requires optArray to return a DAOCompositeAction array. When it returns
			// null, the null check skips the loop and no ids are copied.
			CompositeActions = (DAOCompositeAction[]) jobj.optArray("CA", "DAOCompositeAction");
			if (CompositeActions != null)
			{
				
				for (int i=0; i<CompositeActions.length;i++)
				{
					CompositeActions[i].CompositeId = Id;
				}
			}
			CompositeData = (DAOCompositeData[]) jobj.optArray("CD", "DAOCompositeData");
			this.SubComposites = jobj.optIntArray("SC");
			}

}

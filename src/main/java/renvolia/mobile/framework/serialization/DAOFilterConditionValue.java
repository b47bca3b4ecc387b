/*
 * Pairs a filter condition ordinal with its value and writes both under the keys "Ordinal" and
 * "Value". clone builds a new instance with both fields copied, and the copy shares the same
 * String reference.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOFilterConditionValue extends WebRequestParam {
 public int Ordinal;
 public String Value;

	public JSONObject toJSON() throws JSONException {

			JSONObject jobj = new JSONObject();
			jobj.put("Ordinal",Ordinal);
			jobj.put("Value",Value);

			return jobj;
			
	}

	public DAOFilterConditionValue clone(){
		DAOFilterConditionValue newModel = new DAOFilterConditionValue();
		newModel.Ordinal = this.Ordinal;
		newModel.Value = this.Value;

		return newModel;
	}	
}

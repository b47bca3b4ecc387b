/*
 * Holds one answer option of a poll question, with its count, percentage and correctness flag read
 * as integers from full-word JSON keys, and can copy itself field by field.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPollOption implements IWebResponseParam {
	public int Count;
	public int Id;
	public String Image;
	public int isCorrect;
	public int Order;
	public int Percentage;
	public String Text;
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.Count = json.getInt("Count");
		this.Id = json.getInt("Id");
		this.Image = json.getString2("Image");
		this.isCorrect = json.getInt("isCorrect");
		this.Order = json.getInt("Order");
		this.Percentage = json.getInt("Percentage");
		this.Text = json.getString2("Text");
	}
	
	@Override
	public DAOADTPollOption clone() {
		
		// Copies each field into a new option; Image and Text point to the same String objects,
		// which cannot change.
		DAOADTPollOption clone = new DAOADTPollOption();
		clone.Count = this.Count;
		clone.Id = this.Id;
		clone.Image = this.Image;
		clone.isCorrect = this.isCorrect;
		clone.Order = this.Order;
		clone.Percentage = this.Percentage;
		clone.Text = this.Text;
		return clone;
	}	

}

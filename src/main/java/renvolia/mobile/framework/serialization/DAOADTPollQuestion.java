/*
 * Holds one poll question and its options, read from full-word JSON keys, and makes deep copies of
 * it. fromJSON does not read ObjectType or InstanceId. They keep their default of zero unless
 * assigned from outside the class, and clone carries them over.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPollQuestion implements IWebResponseParam{
	public int ObjectType = 0;
	public int InstanceId = 0;
	public int DisplayStyle;
	public int SelectionType;
	/**
	 * These flags are stored as integers exactly as received, not turned into booleans.
	 */
	public int IsMandatory;
	public int ActivateOption;
	public int IsActive;
	public int DisplayText;
	public String Description;
	public int Id;
	public String Image;
	public int OptionFilter;
	public DAOADTPollOption[] Options;
	public int Order;
	public String Text;
	public int Type;

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.Description = json.getString2("Description");
		this.DisplayStyle = json.getInt("DisplayStyle");
		this.SelectionType = json.getInt("SelectionType");
		this.Id = json.getInt("Id");
		this.Image = json.getString2("Image");
		this.OptionFilter = json.getInt("OptionFilter");
		this.Options = (DAOADTPollOption[]) json.optArray("Options", "DAOADTPollOption");
		this.Order = json.getInt("Order");
		this.Text = json.getString2("Text");
		this.Type = json.getInt("Type");
		this.IsMandatory = json.getInt("IsMandatory");
		this.ActivateOption = json.getInt("ActivateOption");
		this.IsActive = json.getInt("IsActive");
		this.DisplayText = json.getInt("DisplayText");
	}

	@Override
	public DAOADTPollQuestion clone() {
		
		// Copies the scalars, including ObjectType and InstanceId, which fromJSON never sets.
		DAOADTPollQuestion clone = new DAOADTPollQuestion();
		clone.Description = this.Description;
		clone.DisplayStyle = this.DisplayStyle;
		clone.SelectionType = this.SelectionType;
		clone.Id = this.Id;
		clone.Image = this.Image;
		clone.OptionFilter = this.OptionFilter;
		clone.Order = this.Order;
		clone.Text = this.Text;
		clone.Type = this.Type;
		clone.IsMandatory = this.IsMandatory;
		clone.ActivateOption = this.ActivateOption;
		clone.IsActive = this.IsActive;
		clone.DisplayText = this.DisplayText;
		clone.ObjectType = this.ObjectType;
		clone.InstanceId = this.InstanceId;
		
		// Options must not be null here, since its length is read; each option is cloned, so
		// editing the copy's options leaves the original question unchanged.
		clone.Options = new DAOADTPollOption[this.Options.length];	
		for (int i=0; i<this.Options.length; i++) {
			clone.Options[i] = this.Options[i].clone();
		}
		return clone;
	}	

}

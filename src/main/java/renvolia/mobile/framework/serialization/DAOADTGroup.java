/*
 * Holds a group definition read from short JSON keys: scalar ids and types plus arrays of
 * constraints, field properties and login scheme mappings.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTGroup implements IWebResponseParam {
	public int Id;
	public int KeyPropId;
	public String Name = null;
	public int ObjectType;
	public String Path = null;
	public int RelationType;
	public int Type;
	public  DAOConstraint[] Constraints = null;
	public  DAOADTGroupProperty[] Fields = null;
	public  DAOLoginSchemeMapping[] LoginSchemeMapping = null;

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.Id = json.getInt("I");
		this.KeyPropId = json.getInt("KP");
		this.Name = json.getString2("N");
		this.ObjectType = json.getInt("O");
		this.Path = json.getString2("PT");
		this.RelationType = json.getInt("R");
		this.Type = json.getInt("T");
		
		// Each array is built by optArray, which receives the element class as a name string.
		this.Constraints = (DAOConstraint[]) json.optArray("C", "DAOConstraint");
		this.Fields = (DAOADTGroupProperty[]) json.optArray("F", "DAOADTGroupProperty");
		this.LoginSchemeMapping = (DAOLoginSchemeMapping[]) json.optArray("LS", "DAOLoginSchemeMapping");
	}
	
	/**
	 * Builds a group that carries only the given fields; every other member keeps its default of
	 * zero or null.
	 */
	public static DAOADTGroup groupWithFields(DAOADTGroupProperty[] fields) {
		DAOADTGroup group = new DAOADTGroup();
		group.Fields = fields;
		return group;
	}
}

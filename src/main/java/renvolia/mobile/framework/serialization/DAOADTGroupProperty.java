/*
 * Describes one field of a group, parsed from short-keyed JSON, and works out how that field
 * appears in a given event. The event methods share one lookup: a field with a dotted Path is
 * looked up in the event's configuration by the first path segment, otherwise by its own Id. A
 * configuration entry found there overrides the parsed visibility, label or order. Clone and the
 * static factory build copies or minimal instances for code that assembles groups itself.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTGroupProperty implements IWebResponseParam {
	public int DataType;
	public String DefaultValue = null;
	public String Description = null;
	public boolean DisplayProperty;
	public boolean Editable;
	public int GroupPropType;
	public int Id;
	public int InstanceId;
	public boolean Mandatory;
	/**
	 * Private, so it is read through NameInEvent and replaced through SetName.
	 */
	private String Name = null;
	public int NameProperty;
	public String NamePropertyPath = null;
	public int ObjectType;
	public int Order;
	public String Path = null;
	public String PathName = null;
	public String Pattern = null;
	public int RelObjectId;
	public int SearchFilterId;
	public int SearchLayoutId;
	public int StorageType;
	public int StringSize;
	public int Type;
	public int ViewFilterId;
	public int ViewGroupId;
	public int ViewLayoutId;
	/**
	 * Private, so it is read only through VisibleInEvent.
	 */
	private boolean Visible;
	public int[] ConstraintIds = null;

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.DataType = json.getInt("D");
		this.DefaultValue = json.getString2("DV");
		this.Description = json.getString2("DE");
		this.DisplayProperty = json.getBoolean("DP");
		// Editable and Visible arrive as integers and are true only when equal to 1, while
		// DisplayProperty and Mandatory are read as JSON booleans.
		this.Editable = json.getInt("E")==1;
		this.GroupPropType = json.getInt("GP");
		this.Id = json.getInt("I");
		this.InstanceId = json.getInt("II");
		this.Mandatory = json.getBoolean("M");
		this.Name = json.getString2("N");
		this.NameProperty = json.getInt("NP");
		this.NamePropertyPath = json.getString2("NPP");
		this.ObjectType = json.getInt("O");
		this.Order = json.getInt("OR");
		this.Path = json.getString2("P");
		this.PathName = json.getString2("PN");
		this.Pattern = json.getString2("PA");
		this.RelObjectId = json.getInt("R");
		this.SearchFilterId = json.getInt("S");
		this.SearchLayoutId = json.getInt("SL");
		this.StorageType = json.getInt("ST");
		this.StringSize = json.getInt("SS");
		this.Type = json.getInt("T");
		this.ViewGroupId = json.getInt("VG");
		this.ViewLayoutId = json.getInt("VL");
		this.ViewFilterId = json.getInt("VF");
		this.Visible = json.getInt("V")==1;
		this.ConstraintIds = json.optIntArray("C");
		
		// StorageType 1 overwrites Type with 27 after parsing, so for such fields Type no longer
		// holds the "T" value.
		if(this.StorageType == 1) {
			Type = 27;
		}
	}
	
	/**
	 * Builds a field that sets only Id and Path, enough for getUId and the event lookups.
	 */
	public static DAOADTGroupProperty groupPropertyWithPropertyIdAndPath(int propertyId, String path) {
		DAOADTGroupProperty gp = new DAOADTGroupProperty();
		gp.Id = propertyId;
		gp.Path = path;
		return gp;
	}
	
	/**
	 * Copies every field into a new instance; the String fields point to the same immutable
	 * objects.
	 */
	public DAOADTGroupProperty Clone() {
		DAOADTGroupProperty clone = new DAOADTGroupProperty();
		clone.DataType = this.DataType;
		clone.DefaultValue = this.DefaultValue;
		clone.Description = this.Description;
		clone.DisplayProperty = this.DisplayProperty;
		clone.Editable = this.Editable;
		clone.GroupPropType = this.GroupPropType;
		clone.Id = this.Id;
		clone.InstanceId = this.InstanceId;
		clone.Mandatory = this.Mandatory;
		clone.Name = this.Name;
		clone.NameProperty = this.NameProperty;
		clone.NamePropertyPath = this.NamePropertyPath;
		clone.ObjectType = this.ObjectType;
		clone.Order = this.Order;
		clone.Path = this.Path;
		clone.PathName = this.PathName;
		clone.Pattern = this.Pattern;
		clone.RelObjectId = this.RelObjectId;
		clone.SearchFilterId = this.SearchFilterId;
		clone.SearchLayoutId = this.SearchLayoutId;
		clone.StorageType = this.StorageType;
		clone.StringSize = this.StringSize;
		clone.Type = this.Type;
		clone.ViewGroupId = this.ViewGroupId;
		clone.ViewLayoutId = this.ViewLayoutId;
		clone.ViewFilterId = this.ViewFilterId;
		clone.Visible = this.Visible;
    		
		// ConstraintIds gets its own array, so edits to the clone's ids leave the original alone;
		// a null or empty array leaves the clone's ids null.
		if(ConstraintIds != null && ConstraintIds.length > 0) {
			clone.ConstraintIds = new int[ConstraintIds.length];
			for(int i = 0; i < ConstraintIds.length; ++i) {
				clone.ConstraintIds[i] = this.ConstraintIds[i];
			}
		}
    		
		return clone;
	}
	
	/**
	 * Joins Path and Id with a dot, e.g. Id 42 and Path "7.3" give "7.3.42"; a null or empty Path
	 * gives just "42".
	 */
	public String getUId() {
		String id = Integer.toString(this.Id);
		if(this.Path == null || this.Path.equals(""))
			return id;
		return this.Path + "." + id;	
	}

	/**
	 * Starts false; when Visible is set it becomes true and is then ANDed with the event entry's
	 * selected and visible flags, so with no entry only Visible decides.
	 */
	public boolean VisibleInEvent(int eventId) {
		boolean visible = false;

		if (this.Visible) {
			visible = true;
            int propIdtoConsider = this.Id;
            // For a nested field the first path segment, e.g. 7 from "7.3", is looked up instead
            // of Id; Path must not be null here, and a non-numeric segment makes parseInt throw
            // NumberFormatException.
            if (Path.length() > 0) {
                String[] pathComponents = Utilities.split_Str(Path, ".");
                propIdtoConsider = Integer.parseInt(pathComponents[0]);
            }
            DAOConfProperty confProperty = StoreMgr.getConfPropertyMgr(eventId).GetConfProperty(propIdtoConsider);
            if (confProperty != null) {
                visible &= confProperty.isSelected();
                visible &= confProperty.isVisible();
            }
		}
		return visible;
	}

	/**
	 * The event entry's label wins over the parsed Name.
	 */
	public String NameInEvent(int eventId) {
        int propIdtoConsider = this.Id;
        if (Path.length() > 0) {
            propIdtoConsider = Integer.parseInt(Utilities.split_Str(Path, ".")[0]);
        }
		DAOConfProperty confProperty = StoreMgr.getConfPropertyMgr(eventId).GetConfProperty(propIdtoConsider);
		if (confProperty != null) {
			return confProperty.getLabel();
		} else{
			return this.Name;
		}
	}

	public void SetName(String newName){
		this.Name = newName;
	}
	
	/**
	 * The event entry's order wins over the parsed Order.
	 */
	public int OrderInEvent(int eventId) {
        int propIdtoConsider = this.Id;
        if (Path.length() > 0) {
            propIdtoConsider = Integer.parseInt(Utilities.split_Str(Path, ".")[0]);
        }
        DAOConfProperty confProperty = StoreMgr.getConfPropertyMgr(eventId).GetConfProperty(propIdtoConsider);
		return confProperty != null ? confProperty.getOrder() : this.Order;
	}
	
	/**
	 * Same lookup as above, but returns the entry itself; the other methods here check it for
	 * null, so callers should too.
	 */
	public DAOConfProperty confPropertyInEvent(int eventId) {
        int propIdtoConsider = this.Id;
        if (Path.length() > 0) {
            propIdtoConsider = Integer.parseInt(Utilities.split_Str(Path, ".")[0]);
        }
		return StoreMgr.getConfPropertyMgr(eventId).GetConfProperty(propIdtoConsider);
	}
}

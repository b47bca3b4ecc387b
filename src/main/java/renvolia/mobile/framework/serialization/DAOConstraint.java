/*
 * Parses a constraint with its id, name and type, plus three optional child arrays of ranges, enum
 * values and dimensions. After each child array is read, the constraint's Id is written into every
 * child, because none of the child parsers reads that id itself.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOConstraint  implements IWebResponseParam  {
    public int Id;
    public String Name;
    public int Type;
    public  DAOConstraintRange[] Ranges;
    public  DAOConstraintEnum[] Enums;
    public  DAOConstraintDimension[] Dimensions;


	public void fromJSON(JSONObject jobj) throws JSONException{
		

		// Id must be read first because each of the three loops below copies it into the children.
		Id = jobj.getInt("I");
		Name = jobj.getString("N");
	    Type = jobj.getInt("T");
	    Ranges = (DAOConstraintRange[]) jobj.optArray("R", "DAOConstraintRange");
	    if (Ranges != null){ 
	    	for (int i=0; i<Ranges.length; i++)
		    {
	    		Ranges[i].ConstraintId = Id;
		          
		    }
	    }
	    // The enum class spells its parent-id field ConstraintID, unlike ConstraintId on the range
	    // and dimension classes, so the assignment below uses that spelling.
	    this.Enums = (DAOConstraintEnum[]) jobj.optArray("E", "DAOConstraintEnum");
	    if (Enums != null){
	    	for (int i=0; i<Enums.length; i++)
	        {
	      	Enums[i].ConstraintID = Id;
	   	    
	        }
	    }
	    this.Dimensions = (DAOConstraintDimension[])jobj.optArray("D", "DAOConstraintDimension");
	    if (Dimensions != null){
	    	for (int i=0; i<Dimensions.length; i++)
	        {
	        	Dimensions[i].ConstraintId = Id;
	      
	        }
	    }
}
}

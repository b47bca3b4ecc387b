package renvolia.mobile.framework.common;

/**
 * This class holds the fields values for dynamic rendering
 */
public class FieldValue {
 /**
  * The value is kept as text whatever the field's type.
  */
 public String Id;
 public String Value;	
 
 /**
  * Constructor
  * @param id Id
  * @param value Value
  */
    public FieldValue(String id, String value)
    {
    	Id = id;
    	Value = value;
    }
}

package renvolia.mobile.framework.common;

import renvolia.mobile.framework.serialization.DAOADTGroupProperty;

/**
 * This class holds the fields information for dynamic rendering
 */
public class FieldInfo
{
	public String Id;
	public int Type;
	public String Name;
	public boolean Visible;
	EnumOption[] Options;

	/**
	 * Constructor
	 * @param gp DAOADTGroupProperty object
	 * @param options EnumOption array
	 * @param eventId Event id
	 */
    public FieldInfo( DAOADTGroupProperty gp, EnumOption[] options, int eventId )
    {
        
     	Id = gp.getUId();
    	Type = gp.Type;        
    	// Name and visibility are looked up per event, so one property can render differently in
    	// different events.
    	Name = gp.NameInEvent( eventId );
    	Visible = gp.VisibleInEvent( eventId );
    	Options = options;
    }
    
    /**
     * Returns the option name matching the given enum value, or the value itself if none matches
     * @param value Enum value
     * @return Display string
     */
    public String getDisplayStringForEnum( String value )
    {
	    // Without options the value is returned unchanged.
	    if ( Options != null )
	    {
	    	Integer t;
	    	// A value that is not an integer, null included, fails parsing and is returned as
	    	// given, since no option could match it.
	    	try
	    	{
	    		t = new Integer( Integer.parseInt( value ) );
	    	}
	    	catch ( NumberFormatException e )
	    	{
	    		return value;
	    	}
	    	for ( int i = 0; i < Options.length; i++ )
	    	{
	    		EnumOption option = Options[ i ];
	    		// The first option with a matching value wins; later duplicates are ignored.
	    		if ( ( t.intValue() == option.value ) )
	    		{
	    				value = option.name;
	    				break;
	    		}
	    	}
        }

        return value;
   }
}

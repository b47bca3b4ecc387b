package renvolia.mobile.framework.composite;

/* Base interface for Search view.
*/
public interface IDevSearch extends IDevComposite  
{
	/* Search UI interface which defines an abstraction 
	of the user interface for BlackBerry / Android /iPhone.   
	*/
	
	public void render();
	
	public void init();
		
	/**
	 * Event-scoped init, taking the same kind of event id used by FieldInfo and by filters.
	 */
	public void init(int eventId);
	
	public boolean isInstantOn();

}

/*
 * Holds one configured action: its id, owning composite and layout, label, location, order and
 * icon. The fields are set once by the constructor and read through getters, and the class has no
 * JSON mapping.
 */
package renvolia.mobile.framework.serialization;

public class DAOConfAction {
	int _actionId;
	int _composite;	
	int _layout;
	String _label;
	int _location;
	int _order;
	String _icon;
	
	public DAOConfAction(int actionId, int composite, int layout,
			String label, int location, int order, String icon){
		_actionId = actionId;
		_composite = composite;
		_layout = layout;
		_label = label;
		_location = location;
		_order = order;
		_icon = icon;
	}
	public int getActionId(){
		return _actionId;
	}
	public int getComposite(){
		return _composite;
	}
	public int getOrder(){
		return _order;
	}
	public String getLabel(){
		return _label;
	}
	public int geLayout(){
		return _layout;
	}
	public int getLocation(){
		return _location;
	}
	public String getIcon(){
		return _icon;
	}
}

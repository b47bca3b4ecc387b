/*
 * Holds the display settings for one property: id, selected and visible flags, order, label, list
 * alias, section and icon. The constructor parameter order differs from the field order, so
 * callers pass selected second, visible sixth and section seventh.
 */
package renvolia.mobile.framework.serialization;

public class DAOConfProperty {
	int _propertyId;
	int _order;
	String _listAlias;
	String _label;
	String _section;
	String _icon;
	boolean _selected;
	boolean _visible;
	public DAOConfProperty(int propertyId, boolean selected, int order,
			String label, String listAlias, boolean visible,
			String section, String icon){
		_propertyId = propertyId;
		_selected = selected;
		_order = order;
		_label = label;
		_listAlias = listAlias;
		_visible = visible;
		_section = section;
		_icon = icon;
	}
	
	public int getPropertyId(){
		return _propertyId;
	}
	public boolean isSelected(){
		return _selected;
	}
	public int getOrder(){
		return _order;
	}
	public String getLabel(){
		return _label;
	}
	public String getListAlias(){
		return _listAlias;
	}
	public boolean isVisible(){
		return _visible;
	}
	public String getSection(){
		return _section;
	}
	public String getIcon(){
		return _icon;
	}
}

/*
 * Holds one configured menu entry: menu id, item key, order, label, icon and attached data. The
 * fields are set through the constructor and read through getters, with no JSON mapping.
 */
package renvolia.mobile.framework.serialization;

public class DAOConfMenuItem {
	int _menuId;
	String _menuItemKey;
	int _order;
	String _label;
	String _icon;
	String _itemData;//Actual data associated with the menuitem 
	public DAOConfMenuItem(int menuId, String itemKey, int order,
			String label, String icon, String itemData){
		_menuId = menuId;
		_menuItemKey = itemKey;
		_order = order;
		_label = label;
		_icon = icon;
		_itemData = itemData;
	}
	
	public int getMenuId(){
		return _menuId;
	}
	public String getMenuItemKey(){
		return _menuItemKey;
	}
	public int getMenuOrder(){
		return _order;
	}
	public String getLabel(){
		return _label;
	}
	public String getMenuIcon(){
		return _icon;
	}
	public String getItemData(){
		return _itemData;
	}
}

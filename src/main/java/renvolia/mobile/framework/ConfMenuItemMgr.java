/*
 * Loads menu items for an event with one raw SQL query and groups them by menu id into Vectors,
 * one per menu, kept in query order. getMenuItems returns a whole menu, and getMenuItem searches
 * one menu for an item key. Both lookups and init use a static lock shared by all instances. init
 * clears the map before rebuilding it, and it also asks ImageMgr to fetch each non-empty icon.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOConfMenuItem;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class ConfMenuItemMgr {
	static String CMSELECT = "SELECT MenuId, MenuItemKey, ItemOrder, Label, Icon, ItemData from ConfMenuItem ORDER BY ConferenceId, MenuId, ItemOrder";
	static Object _Lock = new Object();	 
	/**
	 * Maps the menu id, written as a decimal string, to the Vector of that menu's items.
	 */
	Hashtable<String, Vector> _mapConfMenuItem = new Hashtable<String, Vector>();
	
	public Vector<DAOConfMenuItem> getMenuItems(int menuID) {
		String key = String.format(Locale.US, "%d", menuID);
		
		synchronized(_Lock)
		{
			if (_mapConfMenuItem.containsKey(key) == true)
			{
				// This returns the cached Vector itself, so changes made by the caller alter the
				// cache. After a later init it is no longer the Vector in the map, because init
				// builds new ones.
				return _mapConfMenuItem.get(key);
			}
		}
		return null;
	}
	
	public DAOConfMenuItem getMenuItem(int menuID, String menuItemKey) {
		String key = String.format(Locale.US, "%d", menuID);
		
		synchronized(_Lock)
		{
			if (_mapConfMenuItem.containsKey(key) == true)
			{
				Vector <DAOConfMenuItem> menuItems = _mapConfMenuItem.get(key);
				
				for (int i = 0; i < menuItems.size(); i++) {
					DAOConfMenuItem menuItem = menuItems.get(i);
					// The match ignores case and returns the first hit. A null menuItemKey never
					// matches, so the result is null.
					if (menuItem.getMenuItemKey().equalsIgnoreCase(menuItemKey)) {
						return menuItem;
					}
				}
			}
		}
		return null;
	}
	
	public void init(int eventId)
	{	
		try
		{
			DAOInstanceData idata;		
			
			{
				String [] param = (String[])null;
				idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(CMSELECT, param, eventId);
			}
		
			synchronized(_Lock)
			{
				_mapConfMenuItem.clear();
						
				if (idata.RecordList == null) {
					return;
				}
				
				for (int i = 0; i < idata.RecordList.size(); i++) {
					DAOInstanceData record = (DAOInstanceData) idata.RecordList.elementAt(i);
					int col = 0;
					
					DAOPropertyData menuIdvalue = (DAOPropertyData) record.DataList.elementAt(col++);
					// Unlike ConfActionMgr, MenuId and ItemOrder have no empty check. A null or
					// blank value throws NumberFormatException, which stops the load and keeps the
					// rows added before it.
					int menuId = Integer.parseInt(menuIdvalue.Value);						
					
					DAOPropertyData itemKeyValue = (DAOPropertyData) record.DataList.elementAt(col++);
					String menuItemKey = itemKeyValue.Value;
					
					DAOPropertyData itemOrderValue = (DAOPropertyData) record.DataList.elementAt(col++);
					int order = Integer.parseInt(itemOrderValue.Value);
					
					DAOPropertyData labelValue = (DAOPropertyData) record.DataList.elementAt(col++);
					String label = labelValue.Value;
					
					DAOPropertyData iconValue = (DAOPropertyData) record.DataList.elementAt(col++);
					String icon = iconValue.Value;
					
					DAOPropertyData itemDataValue = (DAOPropertyData) record.DataList.elementAt(col++);
					String itemData = itemDataValue.Value;
					
					if(icon != null && icon.length() > 0)
					{
						ImageMgr.getImage(new Cookie("GET_IMAGE", eventId), icon, new INotify(){
							@Override
							public void Notify(ExecutionContext ec, Response m)
							{
							}});
					}
					
					DAOConfMenuItem confMenuItem = new DAOConfMenuItem(menuId, menuItemKey, order, 
							label, icon, itemData);
					
					String key = String.format(Locale.US, "%d", menuId);
					
					// A menu's Vector is created on its first row, and later rows are appended.
					// Items therefore stay in ItemOrder within one conference, but a menu id found
					// in several conferences gets each conference's items one after another.
					Vector <DAOConfMenuItem> menuItems = _mapConfMenuItem.get(key);
					if (menuItems == null) {
						menuItems = new Vector<DAOConfMenuItem>();
						_mapConfMenuItem.put(key, menuItems);
					}
					
					menuItems.add(confMenuItem);
				}
			}															
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

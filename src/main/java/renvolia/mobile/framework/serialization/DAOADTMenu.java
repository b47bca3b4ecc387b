/*
 * Parses a menu: its header under "M" and its items under "IT". The items are kept both as an
 * array and in a Hashtable keyed by each item's Id as a string.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import java.util.Hashtable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTMenu implements IWebResponseParam {
	public DAOLayoutMenu Menu;
	public Hashtable Items = new Hashtable();
	public DAOLayoutMenuItem[] menuItems;
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.Menu = new DAOLayoutMenu();
		this.Menu.fromJSON(json.getJSONObject("M"));
		
		this.menuItems = (DAOLayoutMenuItem[]) json.optArray("IT", "DAOLayoutMenuItem");
		// Items that share an Id keep only the last one in Items, while menuItems still holds all
		// of them.
		for(int i = 0; i < menuItems.length; ++i) {
			DAOLayoutMenuItem menuItem = menuItems[i];
			this.Items.put(Integer.toString(menuItem.Id), menuItem);
		}
	}
}

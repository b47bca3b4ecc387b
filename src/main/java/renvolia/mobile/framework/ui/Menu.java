/*
 * Turns a menu definition's cells and items into MenuCellItem lists and hands them to the platform
 * menu as a horizontal, vertical, grid or context menu, chosen by the menu's Style. Render loads
 * colour and count settings, then Render1 builds the list: grid menus with configured items keep
 * only cells whose item key is configured and sort them by configured order, while other menus
 * keep every cell in definition order. Grid menus also ask for their counts to be refreshed, and
 * Refresh rebuilds only grid menus. notifyMenu records the tapped item, which getValue then reads.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevMenu;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOConfMenuItem;
import renvolia.mobile.framework.serialization.DAOLayoutMenuCell;
import renvolia.mobile.framework.serialization.DAOLayoutMenuItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public  class Menu extends Composite
{
	/**
	 * Menu definition taken from the composite's Meta in Render; Render1, ReCreateGridMenu,
	 * Refresh and the getters all read it, so they depend on Render having run first.
	 */
	protected DAOADTMenu               _menu           ;
	/**
	 * Item found by the last notifyMenu call; getValue reads it, so getValue needs a click to have
	 * been recorded.
	 */
	protected DAOLayoutMenuItem        _clickedMenuItem;
	protected IDevMenu                 _devMenu        ;

	/**
	 * Comma-separated integers read in LoadCompData and parsed by GetColorScheme each time a menu
	 * is built.
	 */
	String colorScheme = "";

	private int MenuCountFilter = -1;

	public Menu()   { }

	public Menu(Layout layout,LayoutCell layoutCell,DAOADTComposite compData)
	{
		super(layout,layoutCell,compData);
	}


	/**
	 * The clone shares this menu's composite data object but gets the given layout and cell;
	 * _menu, _devMenu and colorScheme stay unset until the clone is rendered.
	 */
	public Composite Clone(Layout layout,LayoutCell layoutCell)
	{
		Menu m = new Menu();
		m._daoADTComposite = this._daoADTComposite;
		m._layout = layout;
		m._layoutCell = layoutCell;
		return m;
	}
	/**
	 * Reads the composite data values, falling back to an empty scheme and a count filter of -1
	 * when they are absent.
	 */
	public void LoadCompData()
	{
		colorScheme = getCDValue("MenuColorScheme", "");
		setMenuCountFilter(getCDValue("CountSQLFilter",-1));
	}

	/**
	 * Returns one int per comma-separated part, for example "255,0,0" gives {255,0,0}. An empty
	 * string or one with no comma, such as "255", returns null, and so does any non-numeric part
	 * after the exception is reported.
	 */
	public int[] GetColorScheme(String colorScheme)
	{
		try
		{
			if((colorScheme.length()>0) && (-1!=colorScheme.indexOf(",")))
			{
				String[] chars = Split(colorScheme,",");
				int []colorData = new int[chars.length];
				for(int i=0;i<chars.length;i++)
				{
					colorData[i] = Integer.parseInt(chars[i]);
				}

				return colorData;
			}
		}
		catch(Exception exp)
		{
			RenvoliaException.InnerException(exp);
		}
		return null;
	}

	/**
	 * Style 4 is built by createContextMenu and skips the base Render; every other style renders
	 * the base composite first.
	 */
	public void Render(Vector loadContext)
	{		
		if (((DAOADTMenu)_daoADTComposite.Meta).Menu.Style != 4)
		{
			super.Render(loadContext);
		}
		// Must precede Render1, which reads colorScheme and _menu set here.
		LoadCompData();
		_menu = (DAOADTMenu)_daoADTComposite.Meta;
		Render1();
	}

	/**
	 * Starts from the layout item's Name, prefers a non-empty configured label for the same data
	 * source and key, and passes the result through GetCompositeString. An item keyed
	 * SELECTEDEVENT ignores all that and returns the current event's application name.
	 */
	private String GetItemName(DAOLayoutMenuItem menuItem,DAOLayoutMenuCell menuCell,int dataSourceId)
	{
		String ItemName = menuItem.Name;
		DAOConfMenuItem objConfMen = Application.getTheCM(this._layout.getEventId()).getMenuItem(dataSourceId,menuItem.ItemKey);
		if(objConfMen!=null && objConfMen.getLabel().length()>0)
		{
			ItemName = objConfMen.getLabel();
		}
		if((menuItem.ItemKey != null) && (menuItem.ItemKey.equalsIgnoreCase("SELECTEDEVENT")))
		{
		   return Application.eventAppName(Application.getCurrentEventId());
		}
		ItemName = Application.getTheEL(this._layout.getEventId()).GetCompositeString(ItemName);
		return ItemName;
	}

	/**
	 * A configured item data value replaces the layout's ItemData only when it is non-null and
	 * non-empty.
	 */
	private String GetItemData(DAOLayoutMenuItem menuItem,DAOLayoutMenuCell menuCell,int dataSourceId)
	{
		String ItemData = menuItem.ItemData;
		DAOConfMenuItem objConfMen = Application.getTheCM(this._layout.getEventId()).getMenuItem(dataSourceId,menuItem.ItemKey);
		if(objConfMen!=null)
		{
			if(objConfMen.getItemData()!=null&& objConfMen.getItemData().length()>0)
			{
				ItemData = objConfMen.getItemData();
			}
		}
		return ItemData;
	}

	/**
	 * Positions 0 to Items.size()-1 of MenuCells are read, so the cell array must hold at least as
	 * many cells as there are items; a cell whose item id is not in Items is skipped.
	 */
	public void Render1()
	{
		_devMenu = (IDevMenu)getDevComposite();
		if((_menu!=null) && (_menu.Items!=null))
		{
			Hashtable htItems = _menu.Items;
			int size = _menu.Items.size();
			Vector menuItems = new Vector();

			Vector<DAOConfMenuItem> menuList = StoreMgr.getConfMenuItemMgr(_layout.getEventId()).getMenuItems(getDataSourceId());

			// Grid menus with a configured item list take their order from the configuration and
			// show only cells whose item key matches a configured key (case-insensitive); each
			// cell takes the first match only, because of the break.
			if(_menu.Menu.Style == 3 && (menuList != null))
			{
				HashMap<MenuCellItem,Integer> menuItemsMap = new HashMap<MenuCellItem,Integer>();

				for(int i = 0;i<size;i++)
				{
					DAOLayoutMenuCell menuCell = _menu.Menu.MenuCells[i];
					DAOLayoutMenuItem menuItem = (DAOLayoutMenuItem)htItems.get(Integer.toString(menuCell.MenuItemId));
					if(menuItem!=null)
					{
						for(int j=0;j<menuList.size();j++)
						{
							DAOConfMenuItem objConfMenuItem = menuList.get(j);

							if(menuItem.ItemKey.equalsIgnoreCase(objConfMenuItem.getMenuItemKey()))
							{
								MenuCellItem menuItemInfo = new MenuCellItem();

								menuItemInfo._cellId      = menuCell.MenuId;
								menuItemInfo._cellOrder   = objConfMenuItem.getMenuOrder();
								menuItemInfo._cellLevel   = menuCell.Level;
								menuItemInfo._cellVisible = true;
								menuItemInfo._itemId      = menuItem.Id;
								menuItemInfo._itemName    = GetItemName(menuItem,menuCell,getDataSourceId());
								menuItemInfo._image       = menuItem.Image;
								menuItemInfo._itemData    = GetItemData(menuItem,menuCell,getDataSourceId());
								menuItemInfo._itemType    = menuItem.Type;
								menuItemInfo._countSql    = menuItem.CountSql;
								menuItemInfo._expressionSql = menuItem.ExpressionSql;

								if(objConfMenuItem.getMenuIcon()!=null && objConfMenuItem.getMenuIcon().length()>0)
									menuItemInfo._imagePath = objConfMenuItem.getMenuIcon();

								menuItemsMap.put(menuItemInfo,menuItemInfo._cellOrder);
								break;
							}
						}
					}
				}

				// The map only carries order values to sortByValue; items with equal order come
				// out in whatever order the HashMap iterated them.
				Map<MenuCellItem,Integer> sortedMap = sortByValue(menuItemsMap);
				for (Map.Entry<MenuCellItem,Integer> entry : sortedMap.entrySet())
				{
					menuItems.addElement(entry.getKey());
				}
			}
			else
			{
				for(int i=0;i<size;i++)
				{
					MenuCellItem menuItemInfo = new MenuCellItem();
					DAOLayoutMenuCell menuCell = _menu.Menu.MenuCells[i];
					DAOLayoutMenuItem menuItem = (DAOLayoutMenuItem)htItems.get(Integer.toString(menuCell.MenuItemId));
					if(menuItem!=null)
					{
						menuItemInfo._cellId = menuCell.MenuId;
						menuItemInfo._cellOrder = menuCell.Order;
						menuItemInfo._cellLevel = menuCell.Level;
						// A Visible value of 0 hides the cell; any other value shows it.
						menuItemInfo._cellVisible = (menuCell.Visible==0)?false:true;
						menuItemInfo._itemId = menuItem.Id;
						menuItemInfo._itemName = GetItemName(menuItem,menuCell,getDataSourceId());
						menuItemInfo._image = menuItem.Image;
						menuItemInfo._itemData = GetItemData(menuItem,menuCell,getDataSourceId());
						menuItemInfo._itemType = menuItem.Type;
						menuItemInfo._countSql = menuItem.CountSql;
						menuItemInfo._expressionSql = menuItem.ExpressionSql;
						menuItems.addElement(menuItemInfo);
					}
				}
			}

			if(_menu.Menu.Style == 1)
				_devMenu.createHorizontalMenu(menuItems,GetColorScheme(colorScheme));
			else if(_menu.Menu.Style == 2)
				_devMenu.createVerticalMenu(menuItems,GetColorScheme(colorScheme));
			else if(_menu.Menu.Style == 3)
			{
				// Each non-null count query is appended with a leading comma, so queries "a" and
				// "b" give ",a,b".
				String strValue = "";
				for(int i = 0;i<menuItems.size();i++)
				{
					MenuCellItem menuItem = (MenuCellItem)menuItems.elementAt(i);
					if(menuItem._countSql!=null)
						strValue = strValue + "," +menuItem._countSql;
				}
				Application.getTheNM(_layout.getEventId()).refreshCounts(strValue,this,_layout.getEventId());
				_devMenu.createGridMenu(menuItems,GetColorScheme(colorScheme));
			}
			else if(_menu.Menu.Style == 4)
				_devMenu.createContextMenu(menuItems);
			// Reached for any style once Items is non-null, including styles that build no menu.
			setLoadCompleted();
		}
	}
	/**
	 * Builds the item list in the same way as Render1 but only redraws when the style is grid, and
	 * neither refreshes counts nor marks loading complete. It uses _devMenu, so Render1 must have
	 * run first.
	 */
	public void ReCreateGridMenu()
	{
		Hashtable htItems = _menu.Items;
		int size = _menu.Items.size();
		Vector menuItems = new Vector();

		Vector<DAOConfMenuItem> menuList = StoreMgr.getConfMenuItemMgr(_layout.getEventId()).getMenuItems(getDataSourceId());

		if(_menu.Menu.Style == 3 && (menuList != null))
		{
			HashMap<MenuCellItem,Integer> menuItemsMap = new HashMap<MenuCellItem,Integer>();

			for(int i = 0;i<size;i++)
			{
				DAOLayoutMenuCell menuCell = _menu.Menu.MenuCells[i];
				DAOLayoutMenuItem menuItem = (DAOLayoutMenuItem)htItems.get(Integer.toString(menuCell.MenuItemId));
				if(menuItem!=null)
				{
					for(int j=0;j<menuList.size();j++)
					{
						DAOConfMenuItem objConfMenuItem = menuList.get(j);

						if(menuItem.ItemKey.equalsIgnoreCase(objConfMenuItem.getMenuItemKey()))
						{
							MenuCellItem menuItemInfo = new MenuCellItem();

							menuItemInfo._cellId      = menuCell.MenuId;
							menuItemInfo._cellOrder   = objConfMenuItem.getMenuOrder();
							menuItemInfo._cellLevel   = menuCell.Level;
							menuItemInfo._cellVisible = true;
							menuItemInfo._itemId      = menuItem.Id;
							menuItemInfo._itemName    = GetItemName(menuItem,menuCell,getDataSourceId());
							menuItemInfo._image       = menuItem.Image;
							menuItemInfo._itemData    = GetItemData(menuItem,menuCell,getDataSourceId());
							menuItemInfo._itemType    = menuItem.Type;
							menuItemInfo._countSql    = menuItem.CountSql;
							menuItemInfo._expressionSql = menuItem.ExpressionSql;
							if(objConfMenuItem.getMenuIcon()!=null && objConfMenuItem.getMenuIcon().length()>0)
								menuItemInfo._imagePath = objConfMenuItem.getMenuIcon();

							menuItemsMap.put(menuItemInfo,menuItemInfo._cellOrder);
							break;
						}
					}
				}
			}

			Map<MenuCellItem,Integer> sortedMap = sortByValue(menuItemsMap);
			for (Map.Entry<MenuCellItem,Integer> entry : sortedMap.entrySet())
			{
				menuItems.addElement(entry.getKey());
			}
		}
		else
		{
			for(int i=0;i<_menu.Items.size();i++)
			{
				MenuCellItem menuItemInfo = new MenuCellItem();
				DAOLayoutMenuCell menuCell = _menu.Menu.MenuCells[i];
				DAOLayoutMenuItem menuItem = (DAOLayoutMenuItem)htItems.get(Integer.toString(menuCell.MenuItemId));
				if(menuItem != null)
				{
					menuItemInfo._cellId = menuCell.MenuId;
					menuItemInfo._cellOrder = menuCell.Order;
					menuItemInfo._cellLevel = menuCell.Level;
					menuItemInfo._cellVisible = (menuCell.Visible==0)?false:true;
					menuItemInfo._itemId = menuItem.Id;
					menuItemInfo._itemName = GetItemName(menuItem,menuCell,getDataSourceId());
					menuItemInfo._image = menuItem.Image;
					menuItemInfo._itemData = GetItemData(menuItem,menuCell,getDataSourceId());
					menuItemInfo._itemType = menuItem.Type;
					menuItemInfo._countSql = menuItem.CountSql;
					menuItemInfo._expressionSql = menuItem.ExpressionSql;

					menuItems.addElement(menuItemInfo);
				}
			}
		}

		if(_menu.Menu.Style == 3)
			_devMenu.createGridMenu(menuItems,GetColorScheme(colorScheme));
	}

	/**
	 * Only grid menus are rebuilt, through Render1, which also requests fresh counts; other styles
	 * and menus without items are left as they are.
	 */
	public void Refresh(Cookie cookieObj)
	{
		if(_menu != null)
		{
			if((_menu.Items==null) || (_menu.Menu.Style!=3))
			{
				return;
			}
			Render1();
		}
	}
	public boolean isGrid()
	{
		return(_menu.Menu.Style == 3);
	}

	public int getMenuStyle()
	{
		return _menu.Menu.Style;
	}

	public void Load(Cookie cookieObj,int instId)
	{
	}

	public void New()
	{
	}

	public void Reset()
	{
	}

	/**
	 * Property "-1" returns the clicked item's data, 3011 its key and 3002 its display name; any
	 * other property returns null.
	 */
	public String getValue(String prop)
	{
		String value = null;
		if(prop.equals("-1"))
		{
			value = _clickedMenuItem.ItemData;
		}
		else if(prop.equals(Integer.toString(3011)))
		{
			value = _clickedMenuItem.ItemKey;
		}
		else if(prop.equals(Integer.toString(3002)))
		{
			value = GetItemName(_clickedMenuItem,null,getDataSourceId());
		}
		return value;
	}

	public void setValue(String prop,String value)
	{
	}

	public IDevMenu getDevMenu()
	{
		return _devMenu;
	}

	/**
	 * Looks up the Items key equal to the given id. When none matches, the previously clicked item
	 * stays selected, and its data is what the layout cell is sent.
	 */
	public void notifyMenu(String menuItemId)
	{
		_menu.Items.size();
		Enumeration keys = _menu.Items.keys();
		while (keys.hasMoreElements())
		{
			String Id  = keys.nextElement().toString();
			if(menuItemId.equals(Id))
			{
				_clickedMenuItem = (DAOLayoutMenuItem)_menu.Items.get(Id);
				break;
			}
		}
		_layoutCell.Notify(1,"-1",_clickedMenuItem.ItemData,"");
	}

	/**
	 * Every character of Symbol counts as a delimiter, and empty tokens are dropped, so "1,,2,"
	 * with "," gives {"1","2"}.
	 */
	public static String[] Split(String Input,String Symbol)
	{
		StringBuffer Token = new StringBuffer();
		Vector vector = new Vector();
		char[] chars = Input.toCharArray();

		for (int i = 0;i<chars.length;i++)
		{
		  if (Symbol.indexOf(chars[i]) != -1)
		  {
			 if (Token.length()>0)
			 {
				vector.addElement(Token.toString());
				Token.setLength(0);
			 }
		  }
		  else
		   Token.append(chars[i]);
		}

		if (Token.length()>0)
		   vector.addElement(Token.toString());

		String split[] = new String[vector.size()];
		for (int i=0;i<split.length;i++)
		{
		  split[i] = (String)vector.elementAt(i);
		}
		return split;
	}

	@Override
	public void Load2(Cookie cookie, String id) {
	}

	public void setMenuCountFilter(int menuCountFilter)
	{
		this.MenuCountFilter = menuCountFilter;
	}

	public int getMenuCountFilter()
	{
		return MenuCountFilter;
	}

	/**
	 * Sorts the entries by ascending value and copies them into a LinkedHashMap, so iteration
	 * follows that order: {A=3, B=1} iterates as B, A.
	 */
	public static Map<MenuCellItem, Integer> sortByValue(Map<MenuCellItem, Integer> passedMap)
	{
		List<Map.Entry<MenuCellItem, Integer>> mapValues = new LinkedList<Map.Entry<MenuCellItem, Integer>>(passedMap.entrySet());
		Collections.sort(mapValues, new Comparator()
		{
			public int compare(Object val1, Object val2)
			{
				return ((Comparable) ((Map.Entry) (val1)).getValue()).compareTo(((Map.Entry) (val2)).getValue());
			}
		});
		Map sortedMap = new LinkedHashMap();
		for(Iterator it = mapValues.iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}
}

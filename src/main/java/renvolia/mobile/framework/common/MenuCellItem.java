/*
 * Describes one cell of a menu: its position, level, visibility and item data, plus SQL strings
 * for a count and an expression.
 */
package renvolia.mobile.framework.common;

public class MenuCellItem 
{
	public int _cellId;
	public int _cellOrder;
	public int _cellLevel;
	public boolean _cellVisible;
	public int _itemId;
	public String _itemName;
	public String _image;
	public String _itemData;
	public int _itemType;
	public String _countSql;
	public String _expressionSql;
	public String _imagePath;
	
	public MenuCellItem()
	{
		
	}
	
	/**
	 * The id serves as both the cell and the item id, and the cell starts visible at level zero
	 * with no image.
	 */
	public MenuCellItem(int id, int order, String data, String name, String countSql, String expressionSql)
	{
		_cellId			= id;
		_cellOrder		= order;
		_cellLevel		= 0;
		_cellVisible	= true;
		_itemId	    	= id;
		_itemName   	= name;
		_image	    	= null;
		_itemData		= data;
		_itemType   	= 0;
		_countSql   	= countSql;
		_expressionSql	= expressionSql;
	}
}

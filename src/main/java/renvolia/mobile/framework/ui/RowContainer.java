/*
 * Holds one matched pub/sub row, its index in the source row array, and the LayoutContext entries
 * gathered for that row.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.serialization.DAOLayoutPubSub;

import java.util.Vector;

//helper class
class RowContainer
{
	public DAOLayoutPubSub _row;
	public Vector _contextArray;
	public int _rowArrayIndex;

	public RowContainer(DAOLayoutPubSub row, int rowArrayIndex)
	{
		_row = row;
		// Starts empty; addContext appends entries in call order.
		_contextArray = new Vector();
		this._rowArrayIndex = rowArrayIndex;
	}

	public void addContext(LayoutContext c)
	{
		_contextArray.addElement(c);
	}
}

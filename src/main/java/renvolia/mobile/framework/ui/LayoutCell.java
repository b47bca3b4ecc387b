/*
 * Wraps one static cell of a layout together with the composite built for it. The constructor
 * picks the Composite subclass from the composite type. Rendering, device creation and
 * notifications are forwarded from here to the composite or to the owning Layout.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOLayoutStaticCell;

import java.util.Vector;

// renderer for a cell of a layout
public class LayoutCell
{
	private int _compositeInstanceId;
	private Composite _composite;
	Layout _layout;
	DAOLayoutStaticCell _daoLSCell;

	public LayoutCell(Layout layout, DAOLayoutStaticCell daoLSCell, DAOADTComposite daoComposite)
	{
		_layout = layout;
		_daoLSCell = daoLSCell;
		// With a null composite, _composite stays null, so createDevComposite and Render must not
		// be called on that cell.
		if ( daoComposite != null )
		{
			_compositeInstanceId = daoComposite.Composite.Id;
			int compositeType = daoComposite.Composite.CompositeType;

			if (2 == compositeType) 
			{
				_composite = new FormView(layout, this, daoComposite);
			} else if (4 == compositeType)
			{
				_composite = new Menu(layout, this, daoComposite);
			} else if (1 == compositeType) 			
			{
				_composite = new TableView(layout, this, daoComposite);
			} else if (5 == compositeType) 
			{
				_composite = new Login(layout, this, daoComposite);
			} else if ( 10 == compositeType ) {
				_composite = new PasswordView(layout,this, daoComposite);
			} else if (18 == compositeType) 
			{
				_composite = new AdView(layout, this, daoComposite);
			} else if ( 9 == compositeType ) 
			{
				_composite = new Search(layout, this, daoComposite);
			} 
			else if(25 == daoComposite.Composite.CompositeType )
			{
				_composite = new CustomView(layout, this, daoComposite);
			} else if (16 == compositeType) {
				_composite = new PollView(layout, this, daoComposite);
			} else if (7 == compositeType) {
				_composite = new HTMLView(layout, this, daoComposite);
			}
			else 
			{
				// Any type not listed above is treated as a Menu.
				_composite = new Menu(layout, this, daoComposite);
			}

		}
	}

	public LayoutCell() {}

	public DAOLayoutStaticCell getLSCell() { return _daoLSCell;}
	public Composite getComposite() { return _composite;}
	public void createDevComposite(IDevContainer container)
	{
		_composite.createDevComposite(container);
	}

	/**
	 * Shares the static-cell data and clones the composite with the new layout and cell as owners.
	 */
	public LayoutCell Clone(Layout layout)
	{
		LayoutCell lc = new LayoutCell();
		lc._compositeInstanceId = _compositeInstanceId;
		lc._daoLSCell = _daoLSCell;
		lc._layout = layout;

		if ( _composite != null )
		{
			lc._composite = _composite.Clone(layout, lc);
		}

		return lc;
	}


	Vector temp;
	public void Render(Vector loadContext)
	{
		temp=loadContext;
		_composite.Render(temp);
	}

	void Notify(int et, String str1, String str2, String str3)
	{
		Notify(et, null, str1, str2, str3);
	}

	/**
	 * Adds this cell's static ordinal as the publisher ordinal. The shorter overload passes a null
	 * load context.
	 */
	void Notify(int et, Vector loadContext, String str1, String str2, String str3)
	{
		_layout.Notify(et, _daoLSCell.Ordinal, loadContext, str1, str2, str3);
	}

}

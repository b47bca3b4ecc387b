/*
 * Composite whose content is drawn entirely by a device-supplied custom view. Render draws the
 * base composite, stores the device view, hands it this composite through showView and then marks
 * loading complete. Value reads go to that stored view, while instance data comes from the generic
 * device composite.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.composite.IDevCustomView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOInstanceData;

import java.util.Vector;

public class CustomView extends Composite implements INotify
{
	protected IDevCustomView _devCustomView;
	
	public CustomView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoAdtComposite)
	{
		super(layout, layoutCell, daoAdtComposite);
	}
	
	public CustomView()
	{
		
	}
	
	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell) 
	{
		CustomView cv = new CustomView();
		cv._daoADTComposite = _daoADTComposite;
		cv._layout = layout;
		cv._layoutCell = layoutCell;
		return cv;
	}	
	
	
	public int GetComponentId()
	{
		return _daoADTComposite.Composite.DataSource;
	}

	public void Load(Cookie cookieObj, int instId){};
	public void New(){};

	public void Render(Vector loadContext)
	{
    	super.Render(loadContext);
		_devCustomView = (IDevCustomView) getDevComposite();
		_devCustomView.showView(this);
		setLoadCompleted();  	
	}
	
	@Override
	public void Reset()
	{
	}
	@Override
	public String getValue(String prop)
	{
		// _devCustomView is assigned only in Render, so calling getValue before Render throws a
		// NullPointerException.
		return _devCustomView.getValue(prop);
	}
	@Override
	public void setValue(String prop, String data)
	{
	}
	@Override
	public void Notify(ExecutionContext ctx, Response resp)
	{
	}

	protected DAOInstanceData getInstanceData(boolean getAll)
	{
		// Reads from the inherited _devComposite rather than _devCustomView and passes getAll
		// through unchanged.
		DAOInstanceData instData =  _devComposite.getInstanceData(getAll);
		return instData;
	}	
	
	@Override
	public void notifyAction(String cookie)
	{
		super.notifyAction(cookie);
	}
	
	/**
	 * Separate one-argument overload that does nothing; the overriding Load2 also takes a cookie.
	 */
	public void Load2(String id)
	{
		
		
	}
	@Override 
    public void Load2(Cookie cookie,  String id)
    {
		
	}
}

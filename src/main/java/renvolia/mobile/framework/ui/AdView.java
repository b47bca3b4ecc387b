/*
 * Composite that displays an ad through the device's ad view. Render draws the base composite and
 * then calls ShowAd. ShowAd asks the ad manager for the layout's event for an ad by layout id and
 * hands it to the device view. Refresh makes that manager refresh before showing the ad again.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.composite.IDevAdView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOAdData;

import java.util.Vector;

public class AdView extends Composite implements INotify
{
	protected IDevAdView _devAdView;
	boolean useCtxFilter = false;
	boolean useCtxTZ = false;
	boolean noInstance = false;
	
	public AdView()
    {
		
    }
	public AdView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoAdtComposite)
	{
		super(layout, layoutCell, daoAdtComposite);
	}
	
	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell) 
	{
		// The copy shares the composite definition and is bound to the new layout and cell. The
		// three flags and the device view are not copied and start at their defaults.
		AdView adv = new AdView();
		adv._daoADTComposite = _daoADTComposite;
		adv._layout = layout;
		adv._layoutCell = layoutCell;
		return adv;
	}	
	

	@Override
    public void LoadCompData()
    {
		// Each flag is read from the composite data with false as the default.
		useCtxFilter = getCDValue("UseCtxInFilter", false);
		useCtxTZ = getCDValue("UseCtxTZ", false);
		
		noInstance = getCDValue("NotTiedToInstance", false);
		
    }
	public void Load(Cookie cookieObj, int instId){};
	public void New(){};
	
	public void Render(Vector loadContext)
	{
    	super.Render(loadContext);
    	ShowAd();
	}
	
	@Override
	public void Reset()
	{


	}
	
	protected void ShowAd()
	{
		// The device view is fetched on every call, so Refresh can show an ad through ShowAd
		// without Render having stored the view.
		_devAdView = (IDevAdView) getDevComposite();

		DAOAdData advt = null;
		advt = Application.getTheAM(_layout.getEventId()).GetAd(_layout.getId(), null, -1);
		_devAdView.showAd(advt);
	}

	@Override
	public void Refresh(Cookie cookieObj)
	{
		Application.getTheAM(_layout.getEventId()).Refresh();
		ShowAd();
	}
	@Override
	public String getValue(String prop)
	{
		return null;
	}
	@Override
	public void setValue(String prop, String data)
	{

	}
	@Override
	public void Notify(ExecutionContext ctx, Response resp)
	{

	}
	@Override
    public void Load2(Cookie cookie, String id)
    {	

    }
}

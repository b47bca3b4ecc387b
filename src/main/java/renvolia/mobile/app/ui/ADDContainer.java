/*
 * Backs a framework layout with an Android screen, owning the ADDMainScreen, the main ADDPanel and
 * an optional slide menu. Creation happens in two steps. The constructor stores the header and
 * footer texts and the layout, then calls create, which hands the callback to the screen. create2
 * later builds the main panel from the stored texts and adds its root and drawer views to the
 * screen. Until create2 runs _mainpanel is null, so the header, sync, home and slide-menu methods
 * check for it.
 */
package renvolia.mobile.app.ui;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;

import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

import java.util.Vector;

/**
 * ADD implementation of the IDevContainer interface
 */
public class ADDContainer implements IDevContainer
{
    Vector _loadContext; 
    public ADDPanel _mainpanel;
    public ADDSlideMenu _slideMenu;
    /**
     * Built during field initialization, before the constructor body runs, with this container
     * passed in.
     */
    ADDMainScreen screen = new ADDMainScreen(this);
    String _title;
	String _logo;
	String _footer;
	String _footerlogo;
	
	renvolia.mobile.framework.ui.Layout _layout;
	/**
     * Constructor
     */
	@SuppressWarnings("unused")
	public ADDContainer(int bodyColour, int titleColour, String title, String logo, 
	    		int footerColour, String footer, String footerlogo, ICallBack cb, renvolia.mobile.framework.ui.Layout layout)
    {        
		// Only the texts and the layout are stored; the colour arguments are not used.
		_title = title;
		_logo = logo;
		_footer = footer;
		_footerlogo = footerlogo;
		_layout = layout;
		
        create(cb);
    }
    
    /**
     * Set slide menu for container
     * @param slideMenu
     */
    public void setSlideMenu(ADDSlideMenu slideMenu)
    {
    	_slideMenu = slideMenu;
    }
    
    /* (non-Javadoc)
     * @see renvolia.mobile.framework.ui.IDevContainer#setLayout(renvolia.mobile.framework.ui.Layout)
     */
    public void setLayout(renvolia.mobile.framework.ui.Layout layout)
    {
    	_layout = layout;
    }
    
    /**
     * Returns Layout associated with this Container
     * @return
     */
    public renvolia.mobile.framework.ui.Layout getLayout()
    {
    	return _layout;
    }
    
    /**
     * @param UIPanel
     */
    public void addPanel(ADDPanel UIPanel)
    { 
        // Requires create2 to have run, because the panel's root view is added to _mainpanel
        // without a null check.
        _mainpanel.add(((ADDPanel)UIPanel).getRootFieldManager());
    }
    
    public void addAdsPanel(ADDPanel _panel) 
    {

	
	}

    public ADDPanel getmainpanel()
    {
    	return _mainpanel;
    }

    public void remove()
    {
    }
    
	public void create(ICallBack cb)
	{
		screen.create(cb);
	}
	
	public void create2()
	{
		_mainpanel = new ADDPanel(-1, -1, Color.DKGRAY, 0, this);
		// Title and footer are set with the layout's event id, so _layout must be non-null by now.
		_mainpanel.setTitle(_title, _logo, _layout.getEventId());
		_mainpanel.setFooter(_footer, _footerlogo, _layout.getEventId());
		screen.addView(_mainpanel.getRootFieldManager());
		// The root view's first child must be a DrawerLayout, or the cast throws.
		screen.addDrawerView((DrawerLayout) _mainpanel.getRootFieldManager().getChildAt(0));
	}
	
	public void show()
	{
		screen.show();
	}
	
	@Override
	public void showNotification(boolean show, String img)
	{
		// Unlike the toggles below, this method and addWatermark call _mainpanel without checking
		// for null.
		_mainpanel.showNotification(show, img, _layout.getEventId());
	}
	
	public void showPreviousScreen()
	{
		screen.showPreviousScreen();
	}
	
	public void endDialog(int id)
	{
		((ADDScreenActivity)screen.getScreenActivity()).endDialog(id);
	}
	
	public void setTitle(String lytHdr)
	{
		if(_mainpanel != null)
			_mainpanel.setLytTitle(lytHdr);
	}
	
	/**
	 * Passes the inverse of show to the panel's sync progress, then refreshes the slide menu's
	 * sync view if a menu is set.
	 */
	public void showSync(boolean show)
	{
		// not applied to layouts 12000584, 12001154 and 12001155
		if (12000584!=getLayout().getId() && 
				12001154!=getLayout().getId() && 
				12001155!=getLayout().getId()){
		if(_mainpanel != null)
			_mainpanel.setSyncProgress(!show);
		
		if(_slideMenu != null)
			_slideMenu.refreshSyncView();
		}
	}
	
	public void redrawHeader()
	{
		if(_mainpanel != null)
			_mainpanel.setTitle(_title, _logo, _layout.getEventId());
	}
	
	public void showHome(boolean show)
	{
		if (12000584!=getLayout().getId() && 
				12001154!=getLayout().getId() && 
				12001155!=getLayout().getId()){
		if(_mainpanel != null)
			_mainpanel.showHome(show);
		}
	}
	
	public void showSlideMenu(boolean show)
	{
		if (12000584!=getLayout().getId() && 
				12001154!=getLayout().getId() && 
				12001155!=getLayout().getId()) {
		if(_mainpanel != null)
			_mainpanel.showSlideMenu(show);
		}
	}
	
	@Override
	public void addWatermark(String image, float alpha)
	{
		_mainpanel.addWatermark(image, alpha);

	}
}

/*
 * Holds a screen's container, root views and show callback, and hands the screen to an Android
 * activity through a static lookup table keyed by a counter string. create registers the screen,
 * puts the returned index in the intent's "id" extra and starts either the home-screen or the
 * plain screen activity; that activity later reads the index back with get and attaches itself
 * with setScreenActivity, after which show and showPreviousScreen delegate to it. HasCompositeType
 * scans the container's layout cells for a composite type.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;

import java.util.Hashtable;
import java.util.Vector;

public final class ADDMainScreen  {

	ViewGroup _vg;		
	DrawerLayout _dl;		
	ICallBack _showCallback;
	ADDContainer _ADDContainer;
	/**
	 * Keys are decimal strings of int indexes; entries stay until remove is called.
	 */
	public static Hashtable Lookup = new Hashtable();
	/**
	 * Next index to hand out; put(Object) reads and increments it under the Lookup lock.
	 */
	static public int ctr=0;
	ADDScreenActivity _screenActivity;
	public ADDMainScreen()
	{
		super();
	}
	
	public boolean onClose(){
		return true;
	}
	public ADDContainer  getADDContainer()
	{
		return _ADDContainer;
	}
	
	public ADDMainScreen(ADDContainer container)
	{
		super();
		_ADDContainer = container;
	}
	
	
	public void addView(ViewGroup rootFieldManager)
	{
		_vg = rootFieldManager;
	}

	public void addDrawerView(DrawerLayout drawerLayout)
	{
		_dl = drawerLayout;
	}
	
	
	/**
	 * Overwrites any entry at the given index without touching ctr, so it can share a key with a
	 * later counter-assigned index.
	 */
	public static void put(int cntr,Object fsl)
	{
		synchronized(Lookup)
		{
		  Lookup.put(Integer.toString(cntr),fsl);
		}
	}
	
	/**
	 * Returns the index before the increment: the first call returns 0, the next 1.
	 */
	public static int put(Object fsl)
	{
		synchronized(Lookup)
		{
			int oldval = ctr;
		  Lookup.put(Integer.toString(ctr),fsl);
		  ctr++;
		  return oldval;
		}
	}
	
	public ViewGroup getVG(){
		return _vg;
	}
	public DrawerLayout getDrawerLayout()
	{
		return _dl;
	}
	public static Object get(int cntr){
		synchronized(Lookup)
		{
		return Lookup.get(Integer.toString(cntr));
		}
	}
	
	/**
	 * Returns null when no entry exists for the index.
	 */
	public static Object remove(int cntr){
		synchronized(Lookup)
		{
			Object o = null;
			try
			{	
				o = Lookup.remove(Integer.toString(cntr));
			}
			catch (Exception e) 
			{
				Trace.WriteInfo("ADDMainScreen.remove", e.getMessage());
			}
			return o;
		}
	}
	
	public void create(ICallBack showCallback){
		_showCallback = showCallback;
		// Registered before the intent is sent so the started activity can find it by index.
		int ndx = put(this);
		if(getADDContainer().getLayout().getDAOLayout().LayoutType== 1)	
		{
			ADDApp.getTheApp().setTnCActivity(null);
		}
		Intent intent;
		// The home-screen activity is used only when the layout is type 1 and is the master
		// event's home layout; every other layout opens the plain screen activity.
		if(getADDContainer().getLayout().getDAOLayout().LayoutType== 1 && Application.getHomeLayoutId(Application.getMasterEventId())== getADDContainer().getLayout().getId())
		{
			intent = new Intent(ADDApp.getTheApp(),ADDHomeScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else
		  intent = new Intent(ADDApp.getTheApp(),ADDScreenActivity.class);
		
		// The home screen of the layout's own event clears the activities above it
		if(getADDContainer().getLayout().getDAOLayout().LayoutType== 1 
				&& Application.getHomeLayoutId(getADDContainer().getLayout().getEventId())== getADDContainer().getLayout().getId())
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// Read back in the activity's onCreate with getInt("id").
		intent.putExtra("id",ndx);
		ADDApp.incrementActCreateRequests(1);
		ADDApp.getTheApp().getActivity().startActivity(intent);		
	}

	
	
	public void show() {
		// setScreenActivity must have been called first, since this delegates straight to the
		// attached activity.
		_screenActivity.show();		
	}

	public void setScreenActivity(Activity screen) 
	{
		_screenActivity = (ADDScreenActivity)screen;
	}

	public Activity getScreenActivity() 
	{
		return _screenActivity;
	}
	
	public void showPreviousScreen(){
		_screenActivity.showPreviousScreen();		
	}

	public boolean HasCompositeType(int type,
			int subtype) {
		
		try
		{
			Vector<LayoutCell> layoutcells = _ADDContainer.getLayout().getLayoutCells();
			for (int cellctr = 0; cellctr < layoutcells.size(); cellctr++)
			{
				
				 Composite comp = layoutcells.elementAt(cellctr).getComposite();
				 if(comp.getCompositeType()==type)
				 {
					 // A subtype of -1 matches any composite of the requested type.
					 if (subtype == -1)
						 return true;
					 // specific menu handling
					if(type==4)
					{
						Menu m = (Menu)comp;
						DAOADTMenu dm = (DAOADTMenu)m.getDAOADTComposite().Meta ;
						if(subtype == dm.Menu.Style) 
							return true;
					}
				 }					
			}
		}
		catch (Exception e) {
			Trace.WriteInfo("ADDMainScreen.HasCompositeType", e.getMessage());
		}
		return false;
	}
	
}

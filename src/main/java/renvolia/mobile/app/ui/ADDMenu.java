/*
 * Builds the on-screen menu for a composite in one of two forms: a grid of icon cells or a
 * horizontal tab strip. Callers pass vectors of MenuCellItem, which are filtered and copied into
 * MenuItemsInfo cells or tab specs. Picking a grid cell or a tab hands an id to the owning Menu
 * through notifyMenu; a grid cell whose type is not 17 opens its item data in the device browser
 * instead. The grid and header views are kept as fields so a later build can remove them first,
 * and the tab host is stored in Menus for the theme helpers.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDConstants.CustomR;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevMenu;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Menu;

import java.util.Hashtable;
import java.util.Vector;

public class ADDMenu extends ADDComposite implements IDevMenu, IADDMenuProvider,View.OnClickListener, View.OnFocusChangeListener
{
	/**
	 * Holds the current grid wrapper; createGridMenu replaces it on each call after removing its
	 * inner GridView from the panel.
	 */
	Grid _gridV=null;
	/**
	 * Gives the inflated inner GridView, not the Grid wrapper itself, and null before the first
	 * grid build.
	 */
	public GridView getGridVw(){ return _gridV==null?null:_gridV._myGrid;	}
	
	public ADDMenu(IDevContainer parent)
	{
		super(parent ,4);				
	}	
	/**
	 * Collects context menu entries; createContextMenu only appends, so repeated calls add entries
	 * again without clearing earlier ones.
	 */
	Vector _contextMenuItems=new Vector();
	public Vector GetContextMenuItems()
	{
		return _contextMenuItems;
	}
	
	/**
	 * @see renvolia.mobile.app.ui.IADDMenuProvider#createContextMenu(java.util.Vector)
	 */
	public void createContextMenu(Vector items) 
	{
		// Copies only the visible items, keeping their order, and skips the one whose item data
		// equals "12000622".
		for (int i = 0; i < items.size(); i++) 
		{
			MenuCellItem menuItem = (MenuCellItem)items.elementAt(i);
			if(menuItem._cellVisible && !menuItem._itemData.equals(Integer.toString(12000622)))
				_contextMenuItems.add(menuItem);
		}		
	}	
	
	/**
	 * Finds the icon inside the clicked cell, dims it, and routes the click using the view's id
	 * and its ItemData tag set in GridViewAdapter.getView.
	 */
	public void onClick(View v) 
	{
		View chld=null;
		// For a clicked container, the search goes two levels deep and stops at the first
		// ImageView grandchild; a direct ImageView child is not matched.
		if(v instanceof ViewGroup)
		{
			int i=0; 
			int count=((ViewGroup) v).getChildCount();
			boolean found=false;
			if(count>0)
			{
				for (i= 0; i < count; i++) 
				{
					View grpChld=((ViewGroup) v).getChildAt(i);		
					if(grpChld instanceof ViewGroup)
					{
						int cnt=((ViewGroup)grpChld).getChildCount();
						for (int j= 0; j < cnt; j++) 
						{
							View cldGch=((ViewGroup)grpChld).getChildAt(j);//fetching the Image from the 2 level child.
							if(cldGch instanceof ImageView)
							{
								chld=cldGch;
								found=true;
								break;
							}
						}						
					}
					if(found)
						break;
				}
			}
		}		
		else if(v instanceof ImageView)
			chld=v;
		// Nothing happens when no ImageView was found, so a click on a cell without an icon is
		// ignored.
		if(chld!=null)
		{
			setstyles(chld, true);
			String itemdata = (String)v.getTag(ADDConstants.CustomR.id.ItemData());			
			// getView sets the id to the item type, and for type 17 the tag holds the item id;
			// every other type carries item data, which is passed to launchBrowser.
			if (v.getId()==17)//Item ID
			{
				((Menu)_composite).notifyMenu(itemdata);
			}
			else
			{
				IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				_util.launchBrowser(itemdata);
			}
			// Redraws the icon so the alpha change from setstyles shows.
			chld.invalidate();
		}
	}
	/**
	 * Applies an alpha of 50 on the 0 to 255 scale, leaving the clicked icon mostly transparent;
	 * the isClicked flag is not read.
	 */
	void setstyles(View chld, Boolean isClicked)
	{
		if(chld instanceof ImageView)
		{
			((ImageView) chld).setAlpha(50);
		}
	}
	/**
	 * Forwards a context menu choice to the owning Menu unchanged.
	 */
	public void onContextMenuClick(String Id)
	{		
		((Menu)_composite).notifyMenu(Id);
	}
	
	/**
	 * Maps "HorMenu" to the TabHost built by createHorizontalMenu; setTheme and UnsetTheme read it
	 * from here.
	 */
	Hashtable Menus=new Hashtable();
	/**
	 * Kept so a rebuild can remove the previous header before adding a new one.
	 */
	LinearLayout headerLayout;
	/**
	 * @see renvolia.mobile.app.ui.IADDMenuProvider#createGridMenu(java.util.Vector, int[])
	 */
	public void createGridMenu(Vector items,int[] colorScheme) 
	{
		try 
		{
			//create grid here & add grid in current linear layout
			String userid = Integer.toString(Application.getUserId(_composite.GetLayout().getEventId()));
			// Sized for every input item, but only the first j slots are filled with visible
			// items.
			MenuItemsInfo 	[]menuInfo= new MenuItemsInfo[items.size()];
			int j=0;
			for (int i = 0; i < items.size(); i++) 
			{
				MenuCellItem menuItem = (MenuCellItem)items.elementAt(i);
				// The "@ctx" placeholder is replaced with the user id and the result is written
				// back into the item, so later calls see the substituted SQL.
				if(menuItem._expressionSql!=null && menuItem._expressionSql.length()>0)
				{
					menuItem._expressionSql=Utilities.replace(menuItem._expressionSql, "@ctx", userid);					
					String res=Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(menuItem._expressionSql, null, _composite.GetLayout().getEventId()), 0,0,"0");
					// The item stays visible only when the first cell of the first row is exactly
					// "1"; a null result or any other value hides it.
					if(res==null || !res.equals("1"))
						menuItem._cellVisible=false;
				}	
				// Visible items are all dropped when the event is over and the app is disabled at
				// the same time.
				if (menuItem._cellVisible && !(Application.IsEventOver() && Application.IsAppDisabled()))
				{
					menuInfo[j]=new MenuItemsInfo();
					menuInfo[j]._itemId = Integer.toString(menuItem._itemId);
					menuInfo[j]._itemData = menuItem._itemData;
					menuInfo[j]._title = menuItem._itemName;
					menuInfo[j]._image = menuItem._image;
					menuInfo[j]._itemType = menuItem._itemType;
					menuInfo[j]._imagePath = menuItem._imagePath;	
					menuInfo[j]._isDummy = false;
					// Without count SQL the badge count is "0", which getView treats as no badge.
					if(menuItem._countSql==null)
						menuInfo[j]._count="0";
					else
					{
						menuItem._countSql=Utilities.replace(menuItem._countSql, "@ctx", userid);
						menuInfo[j]._count=Integer.toString(Application.getTheNM(_composite.GetLayout().getEventId()).fetchCountsCached(menuItem._countSql));
					}
					j++;
				}
			}
			
			int inx = j;
			int cols = _activity.getResources().getInteger(CustomR.integer.noOfColumns());
			// Pads the last row with empty cells, for example 3 columns and 7 items gives 3 - 1 =
			// 2 dummies, 9 cells in all.
			int dummyImages = cols - (inx%cols); //For left alignment
			
			// When the items already fill whole rows, as with 6 items in 3 columns, no padding is
			// added; the next check also drops padding for every layout other than 12002367.
			if(inx%cols==0)
				dummyImages = 0;
			//not left align except dashboard
			if(_composite.GetLayout().getId()!=12002367)
				dummyImages = 0;
			
			// Holds the visible items in order followed by the dummy cells; j keeps counting
			// through the dummies.
			MenuItemsInfo	[]menu=new MenuItemsInfo[(j+dummyImages)];
			
			for(int i =0; i< j;i++)
			{
				menu[i]=menuInfo[i];
			}
			//Adding dummy icons
			if(dummyImages>0)
			{
				for(int k=0;k<dummyImages;k++)
				{
					menu[j]=new MenuItemsInfo();
					menu[j]._isDummy = true;
					j++;
				}
			}
			
			// Removing the old views first keeps repeated calls from stacking grids and headers in
			// the panel.
			if(_gridV!=null)
			{
				_panel.removeView(_gridV._myGrid);
			}
			LayoutInflater inflater = (LayoutInflater)  _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			
			_gridV = new Grid();
			GridViewAdapter adp = new GridViewAdapter(this,_activity,menu,this);			
			_gridV.setAdapter(adp);
			if(headerLayout!=null)
				_panel.removeView(headerLayout);
			// A header row is built only when the composite has a non-empty HeaderIcon value; it
			// holds the icon image and the composite name.
			String dashBoardIcon=_composite.getCDValue("HeaderIcon",null);
			if(dashBoardIcon!=null && dashBoardIcon.length()>0)
			{
				String headerName=_composite.getDAOADTComposite().Composite.Name;
				int compHeaderTextBGColor=ADDConstants.COLOR.LID_COMPOSITEHEADERBG;
				int compHeaderTextColor=ADDConstants.COLOR.COMPOSITEHEADER_FONT_COLOR;
				int compHeaderBGResource=ADDUtil.getResource("compositeheaderbg");
				// Layout 12002367 uses its own header background, text color and background
				// resource.
				if(_composite.GetLayout().getId()==12002367)
				{	
					compHeaderTextBGColor=ADDConstants.COLOR.DASHBOARD_COMPOSITEHEADERBG;
					compHeaderTextColor=ADDConstants.COLOR.DASHBOARD_COMPOSITEHEADER_FONT_COLOR;
					compHeaderBGResource=ADDUtil.getResource("dashboardcompositeheaderbg");
				}
				headerLayout = new LinearLayout(_activity);
				headerLayout.setOrientation(LinearLayout.HORIZONTAL);				
				if(dashBoardIcon!=null && dashBoardIcon.length()>0)
				{
					Drawable drawableIcon =  _activity.getResources().getDrawable(ADDUtil.getResource(dashBoardIcon));
					ImageView img = new ImageView(_activity);
					img.setAdjustViewBounds(true);
					img.setImageDrawable(drawableIcon);
					headerLayout.addView(img);
				}
				TextView headerView=new TextView(_activity);
				headerView.setBackgroundColor(compHeaderTextBGColor);
				headerView.setTextSize(14);
				headerView.setText(headerName);
				headerView.setTextColor(compHeaderTextColor);
				headerView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				headerView.setBackgroundResource(compHeaderBGResource);
				if(dashBoardIcon==null || dashBoardIcon.length()<=0)
					headerView.setPadding(2, 0, 0, 0);
				// Starts from 0, the NORMAL style, and ORs in BOLD, so the header text is always
				// bold.
				int typeFaceStyle=0;	//Typeface.NORMAL
				typeFaceStyle|=Typeface.BOLD;
				if(typeFaceStyle>0)
					headerView.setTypeface(headerView.getTypeface(),typeFaceStyle);
				// The header row is fixed at 20 dp; reDrawGrdView adds the same 20 dp to the
				// grid's parent height.
				int height=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
				AbsListView.LayoutParams tvLp=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,height);					
				headerLayout.setLayoutParams(tvLp);
				headerLayout.setBackgroundResource(compHeaderBGResource);
				headerLayout.addView(headerView);
				_panel.add(headerLayout);
			}
			// The grid goes after the header so it sits below it in the panel.
			_panel.add(_gridV._myGrid);
			((LinearLayout)_panel.getFieldManager()).setGravity(Gravity.CENTER);
			
			// Sizes the grid to its rows right after it is added.
			reDrawGrdView();
		} 
		catch (Exception e) 
		{
			// The exception is discarded, so a failure mid-build leaves whatever views were
			// already added.
			e.getMessage();
		}
	}
	/**
	 * @see renvolia.mobile.app.ui.IADDMenuProvider#createHorizontalMenu(java.util.Vector, int[])
	 */
	boolean _supressHandler=true;
		
	/**
	 * Builds one tab per visible item, marks the tab for the current layout as selected in bold,
	 * and adds a hidden placeholder tab when none matches.
	 */
	public void createHorizontalMenu(Vector items,int[] colorSchema) 
	{		
		try
		{
			LayoutInflater _inflaterTabhost = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        TabHost _tabHost = (TabHost)_inflaterTabhost.inflate(CustomR.layout.tabhost(),null);	
	       
	        // setup must run before tabs are added to a TabHost inflated from a layout.
	        _tabHost.setup();
	        _tabHost.getTabWidget().setDividerDrawable(_activity.getResources().getDrawable(ADDUtil.getResource("tabseparator")));
	        // Tab clicks are ignored while this flag is true; it is cleared only after the whole
	        // strip is built, so setCurrentTab calls during the build do nothing.
	        _supressHandler=true;
	        boolean isVisible = false;
	        int j=0;
	        int cntTab=0;
	        ADDInfo devinfo = ((ADDInfo)Application.getTheApp().getDeviceInfo());
	        for (int i = 0; i <items.size(); i++) 
			{
				MenuCellItem menuItem = (MenuCellItem)items.elementAt(i);
				if(menuItem._cellVisible)
				{
					// The tab tag is the item id, and the first setIndicator label is replaced by
					// the inflated indicator view a few lines below.
					TabHost.TabSpec spec0 = _tabHost.newTabSpec(Integer.toString(menuItem._itemId));				
					spec0.setIndicator(menuItem._itemName); // Tab Label
					
					View tabIndicator=_inflaterTabhost.inflate(CustomR.layout.tabs_bg(), null);
					TextView tv = (TextView)tabIndicator.findViewById(CustomR.id.tabsText());
					tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
					tv.setText(menuItem._itemName);
					tv.setSingleLine();
					spec0.setIndicator(tabIndicator);
					tabIndicator.setBackgroundColor(ADDConstants.COLOR.HMENUBG);
					spec0.setContent(new MenuTabContent());
					_tabHost.addTab(spec0);
					// When child 1 is an ImageView, the tab views sit at even indexes and j,
					// advancing by 2 per item, tracks them; otherwise j is reset to the last added
					// tab.
					if(!(_tabHost.getTabWidget().getChildAt(1) instanceof ImageView))
							j = _tabHost.getTabWidget().getTabCount() - 1;
					// The item id stored as an Integer tag is what the click listener compares
					// with the current layout id.
					_tabHost.getTabWidget().getChildAt(j).setTag(menuItem._itemId);
					_tabHost.getTabWidget().getChildAt(j).getLayoutParams().height = devinfo.getPxlFromDpi(30);
					_tabHost.getTabWidget().getChildAt(j).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A click on the tab for the layout already shown does nothing; any
							// other tab ends the current activity and then notifies the menu with
							// that tab's item id.
							if(!_supressHandler)
							{
								if(v.getTag()!=null && _composite.GetLayout().getId() != (Integer) v.getTag())
								{									
									ADDApp.getTheApp().End(_activity);
									((Menu)_composite).notifyMenu(((Integer)v.getTag()).toString());
								}
							}
						}
					}
					);						
					// The selected tab is found by matching the item data, parsed as an integer,
					// to the current layout id; non-numeric item data throws and ends the build
					// through the catch.
					if(Integer.parseInt(menuItem._itemData) == _composite.GetLayout().getId())
					{
						_tabHost.setCurrentTab(j);
						isVisible = true;
						cntTab=j;
					}
				}
				// j advances for every item, including hidden ones.
				j+=2;
			}  
	        // The placeholder is selected and then hidden, so no visible tab looks active.
	        if(!isVisible)
	        {
	        	if(!(_tabHost.getTabWidget().getChildAt(1) instanceof ImageView))
					j = _tabHost.getTabWidget().getTabCount();
	        	TabHost.TabSpec spec0 = _tabHost.newTabSpec("Tab");
				
				View tabIndicator = _inflaterTabhost.inflate(CustomR.layout.tabs_bg(),null);				
			
				spec0.setIndicator(tabIndicator);
				
				tabIndicator.setBackgroundColor(ADDConstants.COLOR.HMENUBG);
				spec0.setContent(new MenuTabContent());
				_tabHost.addTab(spec0);
				
				_tabHost.setCurrentTab(j);
				cntTab=j;
				// placeholder tab that keeps no menu item selected
				_tabHost.getTabWidget().getChildAt(j).setVisibility(View.GONE);
	        }
	        Menus.put("HorMenu", _tabHost);	        
	        // cntTab holds the index of the selected tab, either the matching item or the
	        // placeholder, and its label is made bold.
	        View tabView=_tabHost.getTabWidget().getChildAt(cntTab);
	        TextView tv = (TextView)tabView.findViewById(CustomR.id.tabsText());	        
	        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
	        tv.setSingleLine();
	        _tabHost.setMinimumHeight(devinfo.getPxlFromDpi(30));
			_panel.add(_tabHost);	
			// Fixes the panel and its root manager at 30 dp high with zero weight so the strip
			// does not stretch.
			LinearLayout.LayoutParams tvLp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,devinfo.getPxlFromDpi(30),0);
			_panel.getFieldManager().setLayoutParams(tvLp);
			_panel.getRootFieldManager().setLayoutParams(tvLp);
			_supressHandler=false;
		}
		catch(Exception ex)
		{
			ex.getMessage();
		}		
	}
	
	/**
	 * Works only after createHorizontalMenu has stored a TabHost under "HorMenu"; otherwise the
	 * null lookup throws and the catch swallows it.
	 */
	void setTheme()
	{
		try
		{
			TabHost _tabHost = (TabHost)Menus.get("HorMenu");
			TabWidget tw = (TabWidget)_tabHost.findViewById(android.R.id.tabs);
			int index = _tabHost.getCurrentTab();
			View tabView = tw.getChildTabViewAt(index);
			TextView tv = (TextView)tabView.findViewById(android.R.id.title);
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
			tabView.setBackgroundColor(794505);
		}
		catch(Exception ex)
		{
			ex.getMessage();
		}
	}
	
	/**
	 * Resets every tab to normal text and the HMENUBG background; any exception on the way, such
	 * as a missing title view, stops the loop silently.
	 */
	void UnsetTheme()
	{
		try
		{
			TabHost _tabHost = (TabHost)Menus.get("HorMenu");
			TabWidget tw = (TabWidget)_tabHost.findViewById(android.R.id.tabs);
			for (int index = 0; index < _tabHost.getTabWidget().getChildCount(); index++)
			{
				View tabView = tw.getChildTabViewAt(index);
				TextView tv = (TextView)tabView.findViewById(android.R.id.title);
				tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
				tabView.setBackgroundColor(ADDConstants.COLOR.HMENUBG);
			}
		}
		catch(Exception ex)
		{
			ex.getMessage();
		}
	}
	
	/**
	 * Every tab's content is an empty TextView with zero width and height, so the host shows only
	 * the tab strip.
	 */
	public class MenuTabContent implements  TabHost.TabContentFactory
	{

		@Override
		public View createTabContent(String tag) 
		{
			TextView tv=new TextView(_activity);
			ViewGroup.LayoutParams lyprm= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lyprm.height=0;
			lyprm.width=0;
			tv.setLayoutParams(lyprm);
			tv.setText("");
			return tv;
		}
		
	}
	
	/**
	 * These IDevMenu members do nothing here: getValue returns null, while isDirty and
	 * validateFields return false.
	 */
	public void createVerticalMenu(Vector items,int[] colorScheme) 
	{		
	}

	public void createMenu() 
	{	
	}
	
	public void addAction(String toParty1, String messgType,int TemplateId) 
	{	
	}

	public String getValue(String id) 
	{
		return null;
	}

	public boolean isDirty() 
	{
		return false;
	}
	
	public void setDirty(boolean dirty) 
	{
        
	}

	public void setValue(String name, String value) 
	{		
	}

	public boolean validateFields() 
	{
		return false;
	}
    
	/**
	 * Wraps a GridView inflated from homegridmenu; only that inner _myGrid is added to the panel,
	 * and the wrapper mainly forwards the adapter to it.
	 */
	class Grid extends GridView
	{
		GridView _myGrid=null;
		Grid()
		{
			super(ADDMenu.this._activity);
			LayoutInflater inflater = (LayoutInflater)  _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_myGrid=(GridView)inflater.inflate(CustomR.layout.homegridmenu(), null);
			// The inner grid is disabled, so cell views rather than the grid handle clicks; layout
			// 12002367 gets a white background.
			_myGrid.setEnabled(false);
			if(_composite.GetLayout().getId()==12002367)
				_myGrid.setBackgroundColor(0xffffffff);
			else
				_myGrid.setBackgroundColor(ADDConstants.COLOR.GRID_BG);
			
		}
		
		public void setAdapter(GridViewAdapter adp)
		{
			_myGrid.setAdapter(adp);
		}
		@Override
		public boolean onTrackballEvent(MotionEvent event) 
		{
			return false;
		}
		/**
		 * After drawing, the wrapper's own height is set to the display height minus 132 dp.
		 */
		protected void onDraw(Canvas canvas) 
		{
			super.onDraw(canvas);
			ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
			
			Display display = ADDMenu.this._activity.getWindowManager().getDefaultDisplay();            
            
            layoutParam.height = display.getHeight()-((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(132);
            _gridV.setLayoutParams(layoutParam);
        }
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{			
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}		
		 /**
		  * Left empty, so this wrapper does not position any children.
		  */
		 protected void onLayout (boolean changed, int l, int t, int r, int b) 
		 {
		            
	     }
	}//end of class Grid
	
	/**
	 * Sets the inner grid height to fit its rows and the parent height to that plus the 20 dp
	 * header; exceptions are ignored.
	 */
	public void reDrawGrdView() {
		try 
		{
			GridView gv = getGridVw();
			if (gv != null) 
			{
				LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,1.0f);
				int ht = _activity.getWindowManager().getDefaultDisplay().getHeight() - ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(132);
				int cols = _activity.getResources()
						.getInteger(CustomR.integer.noOfColumns());

				int hyt = 0;
				// Adds the height of the first child in each row plus 25 px, for example 2 rows of
				// 150 px give 350.
				for (int i = 0; i < gv.getChildCount(); i+=cols) {			
					hyt = hyt + gv.getChildAt(i).getHeight()+25;
				}
				// With no children laid out yet, rows are estimated as items divided by columns
				// rounded up, 118 dp each; 7 items in 3 columns gives 3 rows, 354 dp.
				if (hyt==0)
				{
					int noOfItems = gv.getAdapter().getCount();
					int noOfRows =  noOfItems / cols;
					
					if ((noOfItems % cols) != 0)
						noOfRows = noOfRows + 1;
					hyt = noOfRows * ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(118);
				}
				if (hyt < ht) {//if grid menu size less than screen height
					int pad = (ht - hyt)/8;
				}
				// The grid height is the computed row total even when it exceeds the available
				// height ht.
				lprms.height = (int) hyt;

				gv.setLayoutParams(lprms);
				if(_composite.GetLayout().getId()==12002367)
				{
					// For layout 12002367 the grid's grandparent layout gets weight 1 so it takes
					// the remaining space.
					LinearLayout.LayoutParams layParam = (LinearLayout.LayoutParams) ((LinearLayout)gv.getParent().getParent()).getLayoutParams();
					layParam.weight = 1f;
				}
				((LinearLayout)gv.getParent()).getLayoutParams().height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20)+ (int) hyt;
				if (hyt < ht) {//if grid menu size less than screen height
					int pad = (ht - hyt)/(gv.getChildCount()*2) - 4;
					for(int i = 0 ; i< gv.getChildCount() ; i++)
					{
					}
					
				}
			}
		} catch (Exception e) {
		}
	}	

	/**
	 * Supplies one inflated cell per MenuItemsInfo, wiring clicks to the menu's onClick and focus
	 * changes to its onFocusChange.
	 */
	public class GridViewAdapter extends BaseAdapter{
		private Context _mContext;
		private LayoutInflater _inflater;
		private MenuItemsInfo[] _items;
		private View.OnClickListener _clickHandler;
		private View.OnFocusChangeListener _focusChangeHandler;    
		
		public GridViewAdapter(View.OnFocusChangeListener focusChangeHandler,Context c, MenuItemsInfo[] items,View.OnClickListener clickHandler) {
			_mContext = c;
			_items = items;
			_clickHandler = clickHandler;
			_focusChangeHandler = focusChangeHandler;
			_inflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	 
		public int getCount() {
			if(_items != null)
				return _items.length;
			else	
				return 0;
		}
	 
		public Object getItem(int position) {
			return _items[position];
		}
	 
		/**
		 * Returns the item type as the id, so cells of the same type share an id.
		 */
		public long getItemId(int position) {
			return _items[position]._itemType;
		}
	 
		/**
		 * Inflates a new cell on every call and does not reuse convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			int pos=-1;
			
			View view = _inflater.inflate(CustomR.layout.gridmenulayout(), null);
			// A null slot yields a hidden cell.
			if(_items[position] == null)
			{
				view.setVisibility(View.GONE);
			}
			else
			{			
				// Dummy cells get the same 48 dp icon height as real ones on layout 12002367 so
				// padded rows line up.
				if(_items[position]._isDummy)
				{
					ImageView image = (ImageView) view.findViewById(CustomR.id.menuItemImage());
					if(_composite.GetLayout().getId()==12002367)
						image.getLayoutParams().height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(48);
				}
				
				ADDCircularView cView = ((ADDCircularView)view.findViewById(CustomR.id.ItemLayout()));
				// Every cell gets -1 as its position.
				cView.setPos(pos);
				if(!_items[position]._isDummy)
				{			
					try{
						View rootView = view.findViewById(CustomR.id.gridViewItem());
						
						ImageView image = (ImageView) view.findViewById(CustomR.id.menuItemImage());
						if(_composite.GetLayout().getId()==12002367)
							image.getLayoutParams().height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(48);
						// Without an image path the icon comes from a bundled resource named by
						// the image field; with a path it is loaded through ImageMgr and set when
						// the callback runs.
						if (_items[position]._imagePath==null || _items[position]._imagePath.length() <= 0)
						{
							image.setImageResource(ADDUtil.getResource(_items[position].GetImage()));
						}
						else
						{									
							// The cookie carries the target ImageView so the callback can find it
							// when the image bytes arrive.
							ImageMgr.getImage(new Cookie("GET_IMAGE","",image,_composite.GetLayout().getEventId()),  _items[position]._imagePath, new INotify() 
							{
								public void Notify(ExecutionContext ctx, Response resp)
								{
									Cookie cookie = (Cookie) ctx.getCookie();
									ImageView imgView = (ImageView) cookie.getContext2();
									ErrorObject err = resp.getError();
									// Only a zero error code with non-empty bytes replaces the
									// icon; otherwise the cell keeps the icon it already had.
									if (err.getErrorCode() == 0 && resp!=null) 
									{
										byte[] imgData = (byte[]) resp.getRetObject();
										if (imgData!=null && imgData.length != 0){
											Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
											BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
											imgView.setImageDrawable(bitmapDrawable);
											imgView.invalidate();
										}
									}
								}
							});
						}			
						
						// On layout 12002367 the whole cell root is the click target; elsewhere
						// only the icon is, and the cell itself is made non-clickable further
						// down.
						if(_composite.GetLayout().getId()==12002367)
						{
							if (_items[position]._itemType==17)
									rootView.setTag(ADDConstants.CustomR.id.ItemData(), _items[position].GetItemID());
							else 
								rootView.setTag(ADDConstants.CustomR.id.ItemData(), _items[position].GetItemData());
							rootView.setId(_items[position]._itemType);					
							rootView.setClickable(true);
							rootView.setOnClickListener(_clickHandler);
						}	
						else
						{
							if (_items[position]._itemType==17)
								image.setTag(ADDConstants.CustomR.id.ItemData(), _items[position].GetItemID());
							else
								image.setTag(ADDConstants.CustomR.id.ItemData(), _items[position].GetItemData());
							image.setClickable(true);
							image.setId(_items[position]._itemType);
							image.setOnClickListener(_clickHandler);
						}
						image.setOnFocusChangeListener(_focusChangeHandler);
						TextView View_Notif_Count = (TextView)view.findViewById(CustomR.id.TextViewNotification());
						// The badge shows only for a count above zero; a non-numeric count throws,
						// and the catch leaves the cell's setup unfinished.
						if(_items[position].getCount()!=null && _items[position].getCount().length()>0 && Integer.parseInt(_items[position].getCount())>0)
						{
							// Single digits are padded with a space on each side, so "5" shows as
							// " 5 ", while "12" is shown unchanged.
							if(_items[position].getCount().length()==1)
								View_Notif_Count.setText(" " + _items[position].getCount() + " ");
							else
								View_Notif_Count.setText(_items[position].getCount());
							View_Notif_Count.setTextColor(0xffffffff);
							View_Notif_Count.setBackgroundColor(0xffff0000);
							View_Notif_Count.setBackgroundResource(ADDUtil.getResource("menu_notification"));
						}
						else
							View_Notif_Count.setVisibility(View.GONE);
						
					}catch (Exception e) {
					}
				}
				cView = ((ADDCircularView)view.findViewById(CustomR.id.ItemLayout()));
				TextView label = (TextView) view.findViewById(CustomR.id.menuItemLabel());
				
				label.setText(_items[position].GetTitle());
				
				if(_composite.GetLayout().getId()==12002367)
					label.setTextColor(ADDConstants.COLOR.DASHBOARD_GRID_TEXT);
				else
					label.setTextColor(ADDConstants.COLOR.GRID_TEXT);
				label.setTextSize(12);
				label.setGravity(Gravity.CENTER);
				label.setMinLines(2);
				label.setMaxLines(4);
				// Dummy labels are INVISIBLE rather than GONE, so the padded cell keeps its space
				// in the row.
				if (_items[position]._isDummy)
					label.setVisibility(View.INVISIBLE);
						
				
				// Only outside layout 12002367 is the cell view made non-clickable, leaving the
				// icon as the click target.
				if(_composite.GetLayout().getId()!=12002367)
					view.setClickable(false);
				if(cView!= null){
					if(_composite.GetLayout().getId()==12002367)
					{
						cView.setBackgroundColor(ADDConstants.COLOR.DASHBOARD_GRID_BG);
						cView.setPaintColor(ADDConstants.COLOR.DASHBOARD_GRID_BG);
					}
					else
						cView.setBackgroundColor(ADDConstants.COLOR.GRID_BG);
					cView.setClipToPadding(true);
				}
			}
			return view;
		}
	}

	
	/**
	 * Holds one grid cell's values; ADDMenu sets the private fields directly, which Java allows
	 * from the enclosing class, so the Add setters are not needed for that.
	 */
	public class MenuItemsInfo{
		private String _itemId;
		private String _itemData;
		private String _title;
		private String _image;
		private String _count = "0"; //Initiatilize with "0"
		private String _imagePath;
		private int _itemType;
		private boolean _isDummy;
		public void AddItemId(String id){
			_itemId = id;
		}
		public void AddItemData(String itemData){
			_itemData = itemData;
		}
		public void AddTitle(String title){
			_title = title;
		}
		public void AddImage(String image){
			_image = image;
		}
		
		public void AddCount(String count)
		{
			_count = count;
		}
		
		public void AddImagePath(String imagePath){
			_imagePath = imagePath;
		}
		public void AddIsDummy(Boolean isDummy){
			_isDummy = isDummy;
		}
		public String GetItemID(){
			return _itemId;
		}
		public String GetItemData(){
			return _itemData;
		}
		public String GetTitle(){
			return _title;
		}
		public String GetImage(){
			return _image;
		}
		
		public String getCount()
		{
			return _count;
		}
		
		public String getImagePath(){
			return _imagePath;
		}
		public Boolean getIsDummy(){
			return _isDummy;
		}
	}
	
	/**
	 * Does nothing, so the focus listener set on each grid icon has no effect.
	 */
	public void onFocusChange(View v, boolean hasFocus) 
	{
	}
}//end of class menu

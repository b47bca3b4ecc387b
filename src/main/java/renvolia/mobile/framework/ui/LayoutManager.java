/*
 * LayoutManager loads screens (layouts) by id for an event and then displays them. Each lookup
 * tries an in-memory cache, then the layout store, then a server request whose reply comes back
 * through Notify or NotifyForSlideMenu. CreateAndShow may divert to event selection or hold a
 * layout back behind another layout until login, remembering it in the post-login fields;
 * otherwise it hands container creation a callback. Invoke runs transform actions such as loading,
 * going back, setting data or launching device features. The manage* methods keep a back stack of
 * screens held by Application and guarded by Application._syncCustomStack, each entry an Object[]
 * of {home flag, screen}.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.app.ui.ADDSlideMenu;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.INotifyForSlideMenu;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LayoutManager implements INotify,INotifyForSlideMenu
{
	/**
	 * Id most recently passed to Load or LoadSlideMenu after redirection. It is static, so every
	 * instance shares it, and it is written and read under the instance monitor. Replies compare
	 * against it so that a reply for a request the user has since moved past is cached but not
	 * shown.
	 */
	private static int _lastLayoutCalled = -1;
	/**
	 * Deferred full-refresh request, static and shared by all instances. Back navigation and the
	 * go-home methods set it when config value 7 is 1; refreshLayout reads it and clears it in its
	 * finally block.
	 */
	private static boolean _refreshLayout = false;
	/**
	 * Set by CreateAndShow when a layout with LayoutType 1 is created for the master event, and
	 * zero until then; canLoad, manageStackForShow and manageStackForClose compare layout ids
	 * against it.
	 */
	private int _homeLayoutId;
	
	// layouts hashed by "layoutId:eventId".
	private Hashtable _layouts; 	
	/**
	 * Values keyed by the decimal string of an int key, filled by Invoke case 16 and read through
	 * getData.
	 */
	private Hashtable _data;

	/**
	 * Null until setActiveLayout is first called; while it is null, canLoad allows every load.
	 */
	private Layout activeLayout = null;
	
	// Login screen related parameters
	private int _postLoginLayout;
	/**
	 * Load context saved together with _postLoginLayout when a layout is held back for login, so
	 * it can be shown later with the same context.
	 */
	private Vector _postLoginContext;
	
	public LayoutManager()
	{
		_layouts = new Hashtable();
		_data = new Hashtable();
		// -1 means no layout is waiting for login.
		_postLoginLayout = -1;
		_postLoginContext = null;
	}

	public void fillStoreManager() {
	}

	/**
	 * Each element must be a decimal string, or parseInt throws NumberFormatException partway
	 * through the loop. Only the persistent store is dropped; copies already in the _layouts cache
	 * stay.
	 */
	public void removeLayouts( Vector vLayoutIds ){
		if( vLayoutIds != null ){
			for( int i = 0; i < vLayoutIds.size(); i++ ){
				String lid = (String)vLayoutIds.elementAt(i);
				StoreMgr.LayoutStore.Drop( Integer.parseInt( lid ) );
			}
		}
	}
	
	public void setData(int key, Object value)
	{
		// The key is stored as a string so that getData, which converts the same way, finds it:
		// setData(5, v) stores under "5".
		String strkey = Integer.toString(key);
		synchronized(this) {
			_data.put(strkey, value);
		}
	}

	/**
	 * A missing key gives "" rather than null. A stored value that is not a String throws
	 * ClassCastException here.
	 */
	public String getData(int key)
	{
		String strkey = Integer.toString(key);
		String ret;
		
		synchronized(this) {
			if(_data.containsKey(strkey)) {
				ret = (String)_data.get(strkey);
			}
			else {
				ret = "";
			}
		}
		return ret;
	}
	
	void removeLayout(String layoutId,String eventId)
	{
		synchronized(this) {
			_layouts.remove(layoutId+":"+eventId);		
		}
	}

	/**
	 * Both tables are emptied under one lock, so no other synchronized caller sees layouts cleared
	 * while the data table is still full.
	 */
	public void clearDataAndLayoutsHashTable(){
		synchronized(this) {
			Enumeration<String> enumLayoutKeys = (Enumeration<String>)_layouts.keys();
			Enumeration<String> enumDataKeys = (Enumeration<String>)_data.keys();

			while(enumLayoutKeys.hasMoreElements()){
				_layouts.remove((String)enumLayoutKeys.nextElement());
			}
			while(enumDataKeys.hasMoreElements()){
				_data.remove((String)enumDataKeys.nextElement());
			}
		}

	}

	/**
	 * The key must match the form used by getLayout and removeLayout: layout 42 for event 7 is
	 * stored under "42:7", so the same layout id can be cached separately per event.
	 */
	public void addLayout(Layout layout,int eventId) 
	{
		synchronized(this) {
			_layouts.put(Integer.toString(layout.getId())+":"+Integer.toString(eventId), layout);
		}
	}
	
	/**
	 * Returns null on a miss, which makes Load and LoadSlideMenu fall back to the store and then
	 * to the server.
	 */
	private Layout getLayout(String layoutid,String eventId)
	{
		Layout layout;
		
		synchronized(this) {
			if(_layouts.containsKey(layoutid+":"+eventId)) {
				layout = (Layout)_layouts.get(layoutid+":"+eventId);
			}
			else {
				layout = null;
			}
		}
		return layout;
	}
	
	public void CreateAndShow(Layout layout, Vector loadContext,int eventId)
	{
		int currentEventId = layout.getEventId();
		boolean onDemandLogin=false;
		int currentlyLoggedIn=0;

		
		// For these three layout ids the layout may not be shown at all. The selected event comes
		// from the first context entry whose effective property id is 2300101, or, when that gives
		// zero or less, from Config row 1004 of the master event.
		if (layout.getId()==12001661 || layout.getId()==12001315 || layout.getId()==12001960){
			int selectedEvent = 0;
			for (int i = 0; i < loadContext.size(); i++){
				LayoutContext lc = (LayoutContext)loadContext.elementAt(i);
				int propertyid = lc._contextPropId;
				// A transform property id above zero replaces the context property id, the same
				// rule Invoke uses.
				if (lc._tranformPropId > 0){
					propertyid = lc._tranformPropId;
				}
				if(propertyid == 2300101){
					selectedEvent = Integer.parseInt((String)lc._value);
					break;
				}
			}	
			if (selectedEvent <= 0){
					String[] param = new String[1];
		    		param[0] = Integer.toString(1004);
					DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL("SELECT Value FROM Config WHERE Id = ?", param, Application.getMasterEventId());
					// Without a Config row, selectedEvent stays 0 and the queries below run for
					// event 0.
					if(idata.RecordList != null && !idata.RecordList.isEmpty()){
						DAOInstanceData idata2 = (DAOInstanceData)idata.RecordList.elementAt(0);
						DAOPropertyData propdata = (DAOPropertyData)idata2.DataList.elementAt(0);
						selectedEvent = Integer.parseInt(propdata.Value);
					}
			}
			String token = null;
			int isActive = 0;
			try{
				token = Application.getTheConfigMgr().getValue(3,selectedEvent);
				
				// The query yields 1 only when the Conference row is not master, has State 1 and
				// Status 3, and the current time falls in [LiveStart, LiveEnd). Those columns are
				// compared as text against "/Date(<milliseconds>)".
				String sql = "SELECT CASE WHEN IsMaster = 0 AND State = 1 AND (LiveStart <= '/Date('||CAST(1000*strftime('%s','now') AS TEXT)||')') AND (LiveEnd > '/Date('||CAST(1000*strftime('%s','now') AS TEXT)||')') AND Status = 3 THEN 1 ELSE 0 END FROM Conference WHERE Id = ?";
				String[] param = new String[1];
	    		param[0] = Integer.toString(selectedEvent);
				DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, param, Application.getMasterEventId());
				// An empty RecordList throws inside the try; the exception is caught and isActive
				// stays 0, so the layout is shown normally.
				if(idata.RecordList != null){
					DAOInstanceData idata2 = (DAOInstanceData)idata.RecordList.elementAt(0);
					DAOPropertyData propdata = (DAOPropertyData)idata2.DataList.elementAt(0);
					isActive = Integer.parseInt(propdata.Value);
				}
			}
			catch(Exception e) { e.printStackTrace(); }
			// Only a non-empty config value 3 together with an active event diverts to
			// selectEvent. In every other case the code falls through and shows this layout.
			if(token != null && token.length() > 0 && isActive == 1)
			{
				Application.selectEvent(selectedEvent);
				return;
			}
		}			
		if (layout.getId() == Application.getHomeLayoutId(currentEventId)){
			Application.getTheApp().GetDeviceFactory().ResetPN(currentEventId,true);
		}
		// Instance data is populated before the login check, so a layout held back for login has
		// already been filled from its context.
		layout.populateLayoutInstanceData(loadContext);
		// The home layout id is recorded only for master-event loads. The same layout loaded for
		// another event leaves _homeLayoutId unchanged.
		if (layout.getDAOLayout().LayoutType == 1){
			if (eventId == Application.getMasterEventId())
				setHomeLayoutId(layout.getId());
		}
		// Gating applies only when the event needs on-demand login and loggedInForEvent returns 0.
		onDemandLogin = Application.eventNeedsOnDemandLogin(currentEventId);
		if (onDemandLogin){
			currentlyLoggedIn = Application.loggedInForEvent( currentEventId );
			
			if (currentlyLoggedIn == 0){
				
				String layout_arr[];
				boolean layoutNeedsLogin = false;
				
				// The config value is a comma-separated list of layout ids. Entries are matched
				// whole against the decimal id, so an entry " 42" containing a space does not
				// match 42.
				layout_arr = Utilities.split_Str(StoreMgr.getGlobalConfig(currentEventId).GetMCLayoutsNeedLogin(), ",");
				for (int i = 0; i < layout_arr.length; ++i)
				{
					if (layout_arr[i].equalsIgnoreCase(String.valueOf(layout.getId())))
					{
						layoutNeedsLogin = true;
						break;
					}
				}
				if (layoutNeedsLogin){
					// The target and its context are saved before layout 12000584 is loaded in its
					// place, so a later load of the same id can be recognised below.
					_postLoginLayout = layout.getId();
					_postLoginContext = loadContext;
					try{
						Application.getTheLM().Load(12000584, null, eventId);
					}
					catch (RenvoliaException be)
					{
						RenvoliaException.InnerException(be);
						be.printStackTrace();
					}
					return;
				}
			   }
		}
		
		// When the held-back layout finally reaches creation, the pending state is cleared. Any
		// other layout leaves it in place.
		if (layout.getId() == _postLoginLayout){
			_postLoginLayout = -1;
			_postLoginContext = null;
		}
		// The callback carries this manager, the populated layout and its context into container
		// creation.
		LayoutCreateCallBack lcb = new LayoutCreateCallBack(this, layout, loadContext);
		layout.createContainer(lcb);
	}
	
	public void Show(Layout layout, Vector loadContext){
		
		layout.createContainer2();

		layout.Show(loadContext);
		// Display happens first; the audit call below is made only when the layout's DAO id
		// appears in the event's comma-separated tracked-layouts config.
		String[] layouts = Utilities.split_Str(StoreMgr.getGlobalConfig(layout.getEventId()).GetMCTrackLayouts(), ",");
		String layoutid = String.valueOf(layout.getDAOLayout().Id);
		boolean found = false;
		for( String s : layouts){
			if (s.equalsIgnoreCase(layoutid)){
				found = true;
				break;
			}
		}
		if (found){
    		Object[] params = { String.valueOf(107), layoutid, "", String.valueOf(17), "0"};
    		String methodName = "auditAction";
    		String rettype = null;
    		try {
    			// A failure to send the audit action is only printed and does not affect the
    			// screen already shown.
    			CommMgr.executeCL(true, new Cookie("ACTION", layout.getEventId()), null, methodName, null /*context*/, rettype, null, false, params);		
    		} catch (Exception e) {
    			
    			e.printStackTrace();
    		} 
		}
			
	}

	/**
	 * Maps four ids to their replacements and passes every other id through: 12001460 becomes
	 * 12002077, while 500 stays 500.
	 */
	int redirectOldLayout(int layoutId)
	{
		if( layoutId == 12000658 ) layoutId = 12002076; else
		if( layoutId == 12000753 || layoutId == 12001460 ) layoutId = 12002077; else
		if( layoutId == 12001317 ) layoutId = 12002367;
		
		return layoutId;
	}
	
	/**
	 * Returns 0 when no case applies. An event app is checked first, so it gets 12002383 whatever
	 * eventId is passed.
	 */
	public int layoutForSideMenuForEvent(int eventId){
		int layoutId=0;
		if( Application.isEventApp())
		{
			layoutId=12002383;
		}
		else if(Application.getMasterEventId() == eventId)
		{
			layoutId=12002384;
		}
		else if(Application.getCurrentEventId() == eventId)
		{
			layoutId=12002383;
		}

		return layoutId;
	}
	
	public void Load(int layoutId, Vector loadContext, int eventId) throws RenvoliaException
	{
		// canLoad sees the id before redirection, so it compares the requested id with the active
		// and home layouts.
		if( !canLoad(layoutId) ) return;

		layoutId = redirectOldLayout( layoutId );
		
		String strlayoutid = Integer.toString(layoutId);
		
		// Cache first, then the layout store. Only when both miss does the code go to the server.
		Layout layout = getLayout(strlayoutid,Integer.toString(eventId));
		if( layout == null )
			layout = StoreMgr.LayoutStore.getLayoutFromStore(strlayoutid,eventId);
		
		if(layout != null) {
			
			layout.setMaster();
			// A clone is what gets populated and shown; the cached or stored instance is only
			// marked master.
			Layout l = layout.Clone();
			synchronized(this) {
				// Recorded before CreateAndShow so that a reply still pending for an earlier
				// request is not shown over this one.
				_lastLayoutCalled = layoutId;
			}
			CreateAndShow(l, loadContext,eventId);
		}
		else {
				try {
					synchronized(this) {
						_lastLayoutCalled = layoutId;
					}
					
					// The cookie is built with the load context and event id, and Notify reads
					// both back from the execution context's cookie.
					Cookie cookie = new Cookie("META_GET_LAYOUT_COMPOSITES", null, loadContext, eventId);
					CommMgr.execute(true,cookie, "META_GET_LAYOUT_COMPOSITES", this, new Object[] { new Object[] { strlayoutid } });
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}

		}
	}

	/**
	 * Handles the server reply to Load. With error code 0, it persists the raw response, records
	 * the layout's modifiedAt in the version manager under type 17 for the master event, builds
	 * the layout and caches it for the cookie's event. It shows a clone only if this id is still
	 * the last requested: with Load(A) then Load(B) before A's reply, A is cached but not shown. A
	 * nonzero code does nothing, and any exception shows a status message.
	 */
	@Override
	public void Notify(ExecutionContext ctx,Response resp) {
		try{
			ErrorObject err = resp.getError();

			if(err.getErrorCode() == 0) {
				DAOADTLayout daoadtLayout = ((DAOADTLayout[])resp.getRetObject())[0];				
				StoreMgr.LayoutStore.Persist(daoadtLayout.Layout.Id,daoadtLayout.webResponse );
				Application.getTheVM().UpdateVersionManager(17, daoadtLayout.Layout.Id, daoadtLayout.Layout.modifiedAt,Application.getMasterEventId());
				Cookie cookie = (Cookie)ctx.getCookie();
				Layout layout = new Layout(daoadtLayout.Layout, daoadtLayout.Composites,cookie.getEventId());
				layout.setMaster();
				addLayout(layout,cookie.getEventId());
				try {
					// only show it if it is still the layout last requested
					if (getLastLayoutCalled() == layout.getId()) {
						Layout clone = layout.Clone();
						CreateAndShow(clone, (Vector)cookie.getContext2(),cookie.getEventId());
					} 
				} catch (RenvoliaException e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
			}
		} catch(Exception ex) { 
			RenvoliaException.InnerException(ex);
			ex.printStackTrace();
			Confirmation.showStatus("Could not load the screen.");
		}
	}
	
	/**
	 * Same lookup order and redirection as Load, but the result becomes a slide menu on the active
	 * screen. It shares _lastLayoutCalled with Load, so a later Load stops a pending slide-menu
	 * reply from being shown, and a later slide-menu request does the same to a pending Load.
	 */
	public void LoadSlideMenu(int layoutId, int eventId) throws RenvoliaException
	{
		if( !canLoad(layoutId) ) return;

		layoutId = redirectOldLayout( layoutId );
		
		String strlayoutid = Integer.toString(layoutId);
		
		Layout layout = getLayout(strlayoutid,Integer.toString(eventId));
		if( layout == null )
			layout = StoreMgr.LayoutStore.getLayoutFromStore(strlayoutid,eventId);
		
		if(layout != null) {
			layout.setMaster();
			Layout l = layout.Clone();
			synchronized(this) {
				_lastLayoutCalled = layoutId;
			}
			toggleSidemenu( l, eventId);
		}
		else {
				try {
					synchronized(this) {
						_lastLayoutCalled = layoutId;
					}
					
					// No load context is passed for a slide menu, unlike in Load.
					Cookie cookie = new Cookie("META_GET_LAYOUT_COMPOSITES", null, null, eventId);
					CommMgr.executeForSlideMenu(true,cookie, "META_GET_LAYOUT_COMPOSITES", this, new Object[] { new Object[] { strlayoutid } });
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}

		}
	}
	
	/**
	 * Mirrors Notify, including persistence, version update and caching, but shows the reply
	 * through toggleSidemenu instead of CreateAndShow.
	 */
	@Override
	public void NotifyForSlideMenu(ExecutionContext ctx,Response resp) {
		try{
			ErrorObject err = resp.getError();

			if(err.getErrorCode() == 0) {
				DAOADTLayout daoadtLayout = ((DAOADTLayout[])resp.getRetObject())[0];				
				StoreMgr.LayoutStore.Persist(daoadtLayout.Layout.Id,daoadtLayout.webResponse );
				Application.getTheVM().UpdateVersionManager(17, daoadtLayout.Layout.Id, daoadtLayout.Layout.modifiedAt,Application.getMasterEventId());
				Cookie cookie = (Cookie)ctx.getCookie();
				Layout layout = new Layout(daoadtLayout.Layout, daoadtLayout.Composites,cookie.getEventId());
				layout.setMaster();
				addLayout(layout,cookie.getEventId());
				try {
					// only show it if it is still the layout last requested
					if (getLastLayoutCalled() == layout.getId()) {
						Layout clone = layout.Clone();
						toggleSidemenu( clone, cookie.getEventId());
					} 
				} catch (RenvoliaException e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
			}
		} catch(Exception ex) { 
			RenvoliaException.InnerException(ex);
			ex.printStackTrace();
			Confirmation.showStatus("Could not load the screen.");
		}
	}
	
	public void toggleSidemenu(Layout layout, int eventId)
	{
		// Needs an active layout whose container is an ADDContainer. The user id comes from the
		// menu layout's event, while the menu itself is built for the eventId argument.
		Layout parentLayout = Application.getTheLM().getActiveLayout();
		String userid = Integer.toString(Application.getUserId( layout.getEventId()) );
		ADDSlideMenu slideMenu= new ADDSlideMenu(layout, parentLayout, eventId,userid);
		((ADDContainer)parentLayout.getContainer()).setSlideMenu(slideMenu);
		slideMenu.drawSideMenuView();
	}
	
	public int getLastLayoutCalled()
	{
		// Read under the same monitor that Load, LoadSlideMenu and the replies use when writing or
		// checking the id.
		synchronized(this) {
			int layoutid = _lastLayoutCalled;
			return layoutid;
		}
	}
	
	public Layout getActiveLayout()
	{
		return activeLayout;
	}
	
	public void setActiveLayout(Layout layout)
	{
		activeLayout = layout;
	}
	
	public int getPostLoginLayout()
	{
		return _postLoginLayout;
	}
	
	public void setPostLoginLayout(int value)
	{
		_postLoginLayout = value;
	}
	
	public Vector getPostLoginContext()
	{
		return _postLoginContext;
	}
	
	public void setPostLoginContext(Vector value)
	{
		_postLoginContext = value;
	}
	
	public void Invoke(Vector loadContext, int pubOrdinal, int transformEvent) 
	{
		// call the corresponding function depending upon the transformation 
		switch(transformEvent) {
			// Case 8 parses the first context value as a layout id and loads it in the active
			// layout's event. A null, empty or non-positive value does nothing, and a non-numeric
			// value throws NumberFormatException out of Invoke.
			case 8:
				{
					LayoutContext lc = (LayoutContext)loadContext.elementAt(0);
					Layout lastLayout = getActiveLayout();
					int layoutid = 0;
	
	
	                if(lc._value != null && (!lc._value.equals("")))
					{
						layoutid = Integer.parseInt(lc._value.toString());
					}
	                if( layoutid > 0 ) 
	                {
						try {
		                    Load(layoutid, loadContext, lastLayout.getEventId());
						} catch (RenvoliaException e) {
							RenvoliaException.InnerException(e);
							e.printStackTrace();
						}
	                }
					break;
				}
			// Stores each context value under its effective property id, so a later getData of
			// that id returns it.
			case 16:
				for (int i = 0; i < loadContext.size(); i++) {
					LayoutContext lc = (LayoutContext)loadContext.elementAt(i);
					int propertyid = lc._contextPropId;
					if (lc._tranformPropId > 0) {
						propertyid = lc._tranformPropId;
					}
					setData(propertyid, lc._value);
				}
				break;
			// Cases 29 and 33 both go back one screen. Case 33 also refreshes according to config
			// value 7: 2 refreshes at once, 1 sets the deferred flag for refreshLayout, and any
			// other value does neither.
			case 29:
			case 33:
				getActiveLayout().setLookForDirtyComposites(false);
				getActiveLayout().getContainer().showPreviousScreen();
				
				// check to see if refresh needed
				if( 33 == transformEvent )
				{
					if( Application.getTheConfigMgr().getIntValue(7) == 2 )
					{
						// Read after showPreviousScreen, so this uses whatever layout is active
						// once the back step is done.
						Layout lastLayout = getActiveLayout();
						int size = lastLayout.getLayoutCells().size(); 
						// Scanning stops at the first cell without a composite, or after
						// refreshing the first composite of type 1 or 2.
						for(int j = 0; j < size; j++)
						{
							Composite lastComp = ((LayoutCell)lastLayout.getLayoutCells().elementAt(j)).getComposite();
							if( lastComp == null )
								break;
							else if( (lastComp.getCompositeType() == 1) || (lastComp.getCompositeType() == 2) )
							{
								try {
									lastComp.Refresh(null);
								} catch (Exception e) {
									RenvoliaException.InnerException(e);
									e.printStackTrace();
								} 
								break;
							}
						}
					}
					else if( Application.getTheConfigMgr().getIntValue(7) == 1 )
					{
						setRefreshLayout( true );
					}
				}
				break;
			// Every non-null value sets the title in turn, so the last non-null entry is the one
			// left showing.
			case 32:
	            for (int i = 0; i < loadContext.size(); i++) 
	            {
	                LayoutContext lc = (LayoutContext)loadContext.elementAt(i);
	                int contextPropId = (int)lc._contextPropId;
	                if (lc._value != null)
	                	activeLayout.getContainer().setTitle(lc._value.toString());
	            }
	            break;
	            
			case 34:
			{
				int cameraId = 0;
				String imagePath = null, imageTitle = null;
				// Entries with other property ids are ignored, and a later match overwrites an
				// earlier one. cameraId stays 0 when absent.
				for (int i = 0; i < loadContext.size(); i++){
					LayoutContext lc = (LayoutContext)loadContext.elementAt(i);
				    int propertyId = lc._contextPropId;
				    if(1003902 == propertyId )
				 	    imageTitle = (String)lc._value;
				   else if(1003904 == propertyId )
				 	    imagePath = (String)lc._value;
				   else if(1003901 == propertyId )
				 	   cameraId = Integer.parseInt((String)lc._value);
				}
				Application.getTheApp().GetDeviceFactory().GetUtil().showCamera(cameraId, imageTitle, imagePath);
				break;
			}
				
			case 35:
			{
				Layout lastLayout = getActiveLayout();
				goHomeAndRefresh(lastLayout.getEventId());
				break;
			}

	        case 37: //launch to Browser
	        	int route = 0;
				// Opens one browser launch per entry and stops at the first entry whose value is
				// null.
				for (int i = 0; i < loadContext.size(); i++){
					LayoutContext lc = (LayoutContext)loadContext.elementAt(i);
				    int propertyId = lc._contextPropId;
					if (lc._tranformPropId > 0){
						route = lc._tranformPropId;
					}
					IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
					String strURL = lc._value == null ? null : lc._value.toString();
					if (strURL == null){
						break;
					}
					_util.launchBrowser(strURL);
				}
				break;
				
	        case 38: //launch to email client
	        {
				String subject = "";
				String body = "";
				String recipient = "";
	        	// Property 2300510 sets the recipient and 2300504 the subject; every other value
	        	// is appended to the body followed by a blank line, so values "a" and "b" give
	        	// "a\n\nb\n\n". A null value throws NullPointerException.
	        	for (int i = 0; i < loadContext.size(); i++){
					LayoutContext lc = (LayoutContext)loadContext.elementAt(i);
					int propertyid = lc._contextPropId;
					if (lc._tranformPropId > 0){
						propertyid = lc._tranformPropId;
					}
					if (propertyid == 2300510){
						recipient = lc._value.toString();
					}
					else if (propertyid == 2300504){
						subject = lc._value.toString();
					}
					else{
						 body = body + lc._value.toString() + "\n\n";
					}
	        	}
	        	IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
				_util.launchEmailClient(recipient, subject, body);
				break;
	        }
				
	        case 39: //launch video player
	        	// Stops at the first null value. Values not starting with "http" are made relative
	        	// to ConstantString.STR_URL, so "v/1.mp4" becomes STR_URL + "/v/1.mp4".
	        	for (int i = 0; i < loadContext.size(); i++){
					LayoutContext lc = (LayoutContext)loadContext.elementAt(i);
					int propertyid = lc._contextPropId;
					if (lc._tranformPropId > 0){
						propertyid = lc._tranformPropId;
					}
	        		IDevUtil _util = Application.getTheApp().GetDeviceFactory().GetUtil();
					String strURL = lc._value == null ? null : lc._value.toString();
					if (strURL == null){
						break;
					}
					if (!strURL.startsWith("http")){
						strURL = ConstantString.STR_URL + "/" + strURL;
					}
					_util.launchVideoPlayer(strURL);
				}
	        	break;
	        	
	        case 40: //launch Map
	        {
	        	String params = "";
	        	// Only the first entry is used, and a null or empty value cancels. With a null or
	        	// empty context, loadMap is called with "".
	        	if( loadContext != null && loadContext.size() > 0  ){
	        		LayoutContext lc = (LayoutContext)loadContext.elementAt(0);
	        		params = (String)lc._value;
	        		if( params == null || params.length() == 0 )
	        			break;
	        	}

	        	Layout lastLayout = getActiveLayout();
	        	
	        	Application.getTheApp().GetDeviceFactory().GetUtil().loadMap( params, lastLayout.getEventId() );
	        	break;
	        }
				
		}
	}

	/**
	 * Load may do nothing here, because canLoad refuses when the home layout is already active or
	 * has been seen before. The flag is still set when config value 7 is 1, and RenvoliaException
	 * is ignored.
	 */
	public void goHomeAndRefresh(int eventId){
		try{
			 Load(Application.getHomeLayoutId(eventId), null, eventId);
			 if( Application.getTheConfigMgr().getIntValue(7) == 1 ){
				 setRefreshLayout( true );
			 }
		 } catch (RenvoliaException e) {
		}
	}
	
	public void goMasterHomeAndRefresh(int eventId){
		// Skipped when layout 12001313 is active, or layout 12002367 in an event app. Otherwise
		// the whole stack is ended before the event's home layout is loaded under the master event
		// id.
		if( getActiveLayout().getId() != 12001313 &&
			!(Application.isEventApp() && getActiveLayout().getId() == 12002367) ){
			try{
				 manageStackForRevertToMasterHome();
				 Load(Application.getHomeLayoutId(eventId), null, Application.getTheApp().GetDeviceFactory().GetUtil().getMasterEventId());
				 if( Application.getTheConfigMgr().getIntValue(7) == 1 ){
					 setRefreshLayout( true );
				 }
			 } catch (RenvoliaException e) {
			}
		}
	}
	
	/**
	 * Same back-and-refresh steps as Invoke cases 29 and 33, with refresh choosing whether config
	 * value 7 is consulted at all.
	 */
	public void goBack(boolean refresh){
		getActiveLayout().setLookForDirtyComposites(false);
		getActiveLayout().getContainer().showPreviousScreen();
		if (refresh){
			// check to see if refresh needed
			if( Application.getTheConfigMgr().getIntValue(7) == 2 )
			{
				Layout lastLayout = getActiveLayout();
				int size = lastLayout.getLayoutCells().size(); 
				for(int j = 0; j < size; j++)
				{
					Composite lastComp = ((LayoutCell)lastLayout.getLayoutCells().elementAt(j)).getComposite();
					if( lastComp == null )
						break;
					else if( (lastComp.getCompositeType() == 1) || (lastComp.getCompositeType() == 2) )
					{
						try {
							lastComp.Refresh(null);
						} catch (Exception e) {
							RenvoliaException.InnerException(e);
							e.printStackTrace();
						} 
						break;
					}
				}
			}
			else if( Application.getTheConfigMgr().getIntValue(7) == 1 )
			{
				setRefreshLayout( true );
			}
		}
	}
	
	public void setRefreshLayout( boolean value )
	{
		_refreshLayout = value;
	}
	
	public boolean shouldRefreshLayout()
	{
		return _refreshLayout;
	}

	/**
	 * Defaults to the active layout. When the deferred flag is set, it refreshes the first
	 * composite of type 1 or 2, or of type 4 when that menu has style 3, and stops there unless
	 * the layout is 12002367, where every qualifying composite is refreshed. Without the flag, it
	 * refreshes each composite whose AutoRefresh is true and whose load has completed. The scan
	 * stops at the first cell without a composite, the flag is cleared in every case, and 0 is
	 * returned in every case.
	 */
	public int refreshLayout(Layout layoutToRefresh){
		try 
		{
			if( layoutToRefresh == null )
				layoutToRefresh = getActiveLayout();

			// if an update is available, refresh the UI
			if( Application.getTheAM(layoutToRefresh.getEventId()).getUpadateAvailable() )
				Application.getTheAM(layoutToRefresh.getEventId()).RefreshUI();
			
			int size = layoutToRefresh.getLayoutCells().size(); 
			for(int j = 0; j < size; j++)
			{
				Composite lastComp = ((LayoutCell)layoutToRefresh.getLayoutCells().elementAt(j)).getComposite();
				if( lastComp == null )
					break;
				else if(shouldRefreshLayout())
				{
					if( (lastComp.getCompositeType() == 1) || (lastComp.getCompositeType() == 2) || (lastComp.getCompositeType() == 4) )
					{
						if (lastComp.getCompositeType() == 4){
							Menu m = (Menu)lastComp;
							if (3 != ((DAOADTMenu)(m.getDAOADTComposite().Meta)).Menu.Style){
								continue;
							}
						}
						lastComp.Refresh(null);
						if (layoutToRefresh.getId() != 12002367) {
							setRefreshLayout( false );
							break;
						}
					}
				}
				else
				{
					if( lastComp.getCDValue("AutoRefresh", false) && lastComp.IsLoadCompleted() )
						lastComp.Refresh(null);
				}
			}
		} 
		catch (Exception ex) 
		{ 
			RenvoliaException.InnerException(ex);
			Trace.WriteInfo("LM.refreshLayout", ex.getMessage());
		}
		finally{
			setRefreshLayout(false);
		}
		
		return 0;
	}

	public int getHomeLayoutId()
	{
		return _homeLayoutId;
	}

	public void setHomeLayoutId(int id)
	{
		_homeLayoutId = id;
	}

	/**
	 * Refuses a load of the layout already active. For the home layout id held by Application's
	 * manager, the first request records home-screen info and is allowed; later requests unwind
	 * the stack back to home and are refused, leaving the return to home to that unwinding.
	 */
	public boolean canLoad(int nextLayoutId) {
		boolean allowed = true;
		if( getActiveLayout() == null ) return allowed;
		if( nextLayoutId == activeLayout.getId() ) {
			allowed = false;
		}
		else if( nextLayoutId == Application.getTheLM().getHomeLayoutId() ) {
			if( Application.getHomeScreenInfo() == null ) {
				Application.setHomeScreenInfo(new Integer(nextLayoutId));
			}
			else {
				manageStackForRevertToHome();
				allowed = false;
			}
		}
		return allowed;
	}

	/**
	 * This method ends every screen on the custom stack.
	 */
    public void manageStackForRevertToMasterHome() { 
   	
	      // Ends each popped screen from the top down, then calls End(null). This runs under the
	      // stack lock so no other thread can push while the stack is being unwound.
	      try 
	      {  
	    	    Application.getTheApp().setUserNavigating(true);
	    	    // If there is something in the stack
	    	    synchronized(Application._syncCustomStack)
	    	    {
	    	    	while(Application.LastElementofCustomStack() != null)
	    	    	{  
	    	    		Object vectorElement = Application.RemoveFromCustomStack();  
						Object[] array = (Object[])vectorElement;
						Application.getTheApp().End(array[1]);
	    	    	}
	    	    	Application.getTheApp().End(null);
	    	    }
	    	    
	      } 
	      catch (Exception ex) 
	      { 
	         RenvoliaException.InnerException(ex);
	         Trace.WriteInfo("LM.manageStackForClose", ex.getMessage());
	      }
    }

    /**
     * Stops at the first entry flagged 1. That entry has already been removed from the stack but
     * is not ended. The flag must be an Integer; anything else throws ClassCastException, which is
     * caught and logged, leaving the stack partly unwound.
     */
    public void manageStackForRevertToEventHome() { 
    	   	
	      try 
	      {  
	    	    Application.getTheApp().setUserNavigating(true);
	    	    // If there is something in the stack
	    	    synchronized(Application._syncCustomStack)
	    	    {
	    	    	while(Application.LastElementofCustomStack() != null)
	    	    	{  
	    	    		Object vectorElement = Application.RemoveFromCustomStack();  
						Object[] array = (Object[])vectorElement;
						if( ((Integer)array[0]).intValue() == 1 ) break; // Event Home screen
						Application.getTheApp().End(array[1]);
	    	    	}
	    	    	Application.getTheApp().End(null);
	    	    }
	    	    
	      } 
	      catch (Exception ex) 
	      { 
	         RenvoliaException.InnerException(ex);
	         Trace.WriteInfo("LM.manageStackForClose", ex.getMessage());
	      }
    }
    
    /**
     * Like manageStackForRevertToEventHome, but the flag 1 may be an Integer or the string "1",
     * and the flagged entry is likewise removed without being ended.
     */
    public void manageStackForRevertToHome() { 
	   	
	      try 
	      {  
	    	    Application.getTheApp().setUserNavigating(true);
	    	    // If there is something in the stack
	    	    synchronized(Application._syncCustomStack)
	    	    {
	    	    	while(Application.LastElementofCustomStack() != null)
	    	    	{  
	    	    		Object vectorElement = Application.RemoveFromCustomStack();  
						Object[] array = (Object[])vectorElement;
						if( (array[0] instanceof Integer && ((Integer)array[0]).intValue() == 1) ||
							 (array[0] instanceof String && Integer.parseInt((String)array[0]) == 1) )
						     break; // Home screen
						Application.getTheApp().End(array[1]);
	    	    	}
	    	    	Application.getTheApp().End(null);
	    	    }
	    	    
	      } 
	      catch (Exception ex) 
	      { 
	         RenvoliaException.InnerException(ex);
	         Trace.WriteInfo("LM.manageStackForClose", ex.getMessage());
	      }
   }
    
	/**
	 * This method pushes the current screen onto the custom stack.
	 */
    public void manageStackForShow() { 
   	
	      // The first call after the home layout id becomes known records it as the home screen
	      // and unwinds the stack. Then the active layout's current screen, unless it is the home
	      // layout, is ended with End1 and, if stackable, pushed. Volatile layouts are never
	      // pushed, and neither is the home layout. The flag is 1 only when the active layout is
	      // the current event's home layout, which is the entry the revert methods stop at.
	      try 
	      {  
	          // If no home screen is recorded yet, record the home layout
	    	  if( Application.getTheLM().getHomeLayoutId() != 0 && Application.getHomeScreenInfo() == null )
	          {
	    		 Application.setHomeScreenInfo(new Integer((Application.getTheLM().getHomeLayoutId())));
	    		 manageStackForRevertToHome();
	          }
	    	  
	    	  Layout currentLayout = getActiveLayout(); 
	    	  if( currentLayout != null ) {
	    		
	    		  Object currentScreen = Application.getTheApp().getCurrentScreen();
	    	    
	    		  // check if the current screen is home screen
	    		  if( currentLayout.getId() != Application.getTheLM().getHomeLayoutId() && currentScreen != null ){
	    			  Application.getTheApp().End1(null);
	    		  }
	    	    
	    	   if( Application.getTheApp().isStackableScreen( currentScreen ) && currentScreen != null )
	           {  	     
	           	// Never add volatile layouts to stack
	           	if( currentLayout.getDAOLayout().IsVolatile != 1 && currentLayout.getId() != Application.getTheLM().getHomeLayoutId() ) {
	           		int isEventHome = 0;
	           		if( Application.getCurrentEventId() > 0 && Application.getHomeLayoutId( Application.getCurrentEventId() ) == currentLayout.getId() ){
	           			// save it as the event home screen
	           			isEventHome = 1;
	           		}
	           		Application.addToCustomStack( new Object[]{isEventHome, currentScreen} );
	           	}
	           }
	    	  }
	      } 
	      catch (Exception ex) 
	      { 
	         RenvoliaException.InnerException(ex);
	         Trace.WriteInfo("LM.manageStackForClose", ex.getMessage());
	      }
   }
    
	/**
	 * This method pops the next screen from the custom stack and displays it.
     *
	 * @param Current current displayed screen
	 * @return updated flag after performing the required action whether to display current or not.
	 */
    public boolean manageStackForClose(Object Current) { 
   	  // A flag which is used to determine whether to display the current or next screen. 
      boolean allowed = true;
      // On the home layout, or while no home id is known, the stack is emptied without ending its
      // screens. Then one entry is popped and displayed, and false is returned so the caller does
      // not display Current. An empty stack, or an exception before the display, returns true.
      try 
      {  
	    	Application.getTheApp().setUserNavigating(true);
	    	// if currently displayed layout is home then clear the custom stack
	    	// else 
	    	// get next element from the custom stack
	    	// pop next element from the stack
	    	// display the screen
	    	// set the flag false
	    	 
	    	if( getActiveLayout().getId() == Application.getTheLM().getHomeLayoutId() || Application.getTheLM().getHomeLayoutId() == 0){
	    		// the current screen is home screen, so clear the stack
	    		synchronized(Application._syncCustomStack) {
	    			while(Application.LastElementofCustomStack() != null) {  
	    				Application.RemoveFromCustomStack();  
	    			}
	    		}
	    	}
	    	
	    	synchronized(Application._syncCustomStack){  
	    		if( Application.LastElementofCustomStack() != null ) {  
	    			Object vectorElement = Application.RemoveFromCustomStack();  
					Object[] array = (Object[])vectorElement;
					Application.getTheApp().Display(array[1]);
					allowed = false;
				}
	    	}

      } 
      catch (Exception ex) 
      { 
         RenvoliaException.InnerException(ex);
         Trace.WriteInfo("LM.manageStackForClose", ex.getMessage());
      }
      return allowed;
   }
}

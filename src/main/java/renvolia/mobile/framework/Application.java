/*
 * Holds the app's global state in static fields and runs its launch sequence. init builds the
 * config, layout, store, communication, version, purchase and document managers and restores the
 * last selected event. It then waits on a delayed scheduler before going either to the schema
 * check and modified-object sync or to init2, which picks the login, anonymous-login or home
 * screen. Per-event session values (token, user id, home layout, attendee type) are read and
 * written through the config manager, and the master event's values are also cached here. Login
 * and sync callbacks end in LayoutManager loads or VersionMgr syncs, and a per-event list of
 * object ids waiting for sync plus a lock-guarded custom stack are kept alongside.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.LayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Implements ICustomRunnable so that the launch-delay Scheduler created in init can call runTask
 * on this instance.
 */
public class Application implements ICustomRunnable {
	static Config _Config;
	static IDevApp devApp;
	static boolean _init1Done = false;
	/**
	 * Set once in init from the device util; every "is this the master event" branch below
	 * compares against it.
	 */
	static int masterEventId;
	/**
	 * Changed only by setupEvent, so it names the event whose store was prepared most recently.
	 */
	static int currentEventId;



	static IDevConfig configMgr = null;
	
	static LayoutManager lm = null;
	
	static EventLabelMgr el = null;
	static ConfPropertyMgr cp = null;
	static ConfMenuItemMgr cm = null;
	static AdMgr am = null;
	static NotifyMgr nm = null;
	static VersionMgr vMgr = null;
	static DocumentManager dMgr = null;
	static OfflineHelper offlinehelper = null;
	static PurchaseManager purchaseManager = null;
	private static Object homeScreenInfo = null;
	
	/**
	 * Cache for the master event's home layout; 0 means it has not been read from config yet.
	 */
	static int homeLayoutId;
	/**
	 * Cache for the master event's session token, filled lazily by getUserToken.
	 */
	static String userToken;
	static String attendeeType;
	private static boolean appAnonymousLogin;
	private static boolean isEventApp; //true for a standalone event app
	private static Vector customStack;
	/**
	 * Lock object for every read-modify-write on customStack; the Vector is shared between callers
	 * that pop and push.
	 */
	public static Object _syncCustomStack = new Object();
	
	public static boolean showSplash = false;
	private static boolean _autoSyncEnabled = true;
	

	
	private static Scheduler VMScheduler = null;

	/**
	 * Created in init with this instance as its task; its monitor also guards _init1Done so init
	 * and runTask agree on who continues the launch.
	 */
	private static Scheduler _launchDelayScheduler = null;
    
    private static boolean appNeedsLogin = true;

    private static boolean appHasPreLogin = false;
    private static boolean useSQLiteEncryption = false;
	
	//Per event, the objects that still need to be synced
	public static Map<Integer, List<Integer>>  pendingObjSync = new HashMap<Integer, List<Integer>>();

	private static String CONFIGSELECT = "select id, value from config where id in (3, 4, 6) ";
	private static String CONFATTRIBUTELOGIN = "SELECT NeedsLogin FROM Conference WHERE Id = @Pm1";
	private static String CONFATTRIBUTESPONSOR = "SELECT HasSponsor FROM Conference WHERE Id = @Pm1";
	private static String CONFATTRIBUTEAPPNAME = "SELECT MobileAppName FROM Conference WHERE Id = @Pm1";

	/**
	 * True when the offline-mode config value is missing or exactly "1"; any other stored value
	 * counts as not connected.
	 */
	public static boolean WorkConnected() {
		String network = getTheConfigMgr().getValue(Constants.ConfigId.CONFIG_ID_OFFLINE_MODE, getMasterEventId());
		return network == null || network.compareTo("1") == 0;
	}
	
	public  static boolean AppEnabled()
	{
		// Reads the master event's live-end date and app status. The date is turned into a tick
		// string and parsed as a long, so a malformed date throws NumberFormatException here.
		String EndTime = StoreMgr.getConferenceMgr(getMasterEventId()).GetLiveEnd();
		int appStatus = StoreMgr.getConferenceMgr(getMasterEventId()).GetAppStatus();
		EndTime = Utilities.jsonStringToDateTicks(EndTime);
		long currentTime = getCurrenTimeinUTC();
		long endTime= Long.parseLong(EndTime);
		//The app is disabled once the live period has ended or when the app status is 2
		if ((endTime < currentTime) || (appStatus == 2)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Checks only the app status (2 means disabled) and, unlike AppEnabled, ignores the live-end
	 * date.
	 */
	public  static boolean IsAppDisabled()
	{
		int appStatus = StoreMgr.getConferenceMgr(getMasterEventId()).GetAppStatus();
		if (appStatus == 2)
			return true;
		
		return false;
	}

	public static boolean IsEventOver() {
		String EndTime = StoreMgr.getConferenceMgr(getMasterEventId()).GetLiveEnd();
		EndTime = Utilities.jsonStringToDateTicks(EndTime);
		// Compares against the raw epoch milliseconds; getCurrenTimeinUTC returns the same value
		// because its offset is 0.
		long currentTime = System.currentTimeMillis();
		long endTime= Long.parseLong(EndTime);
		if (endTime < currentTime)		
		{
			return true;
		}
		return false;
	}
	
	/**
	 * An object uid may be used offline only when indexOf cannot find it in the master event's
	 * MCOnlineFilters, so listed uids need a connection.
	 */
	public static boolean AllowOffline(String uid) {
		return StoreMgr.getGlobalConfig(getMasterEventId()).GetMCOnlineFilters().indexOf(uid) == -1;
	} 
	
	/**
	 * Subtracts an offset of 0, so the result is the same System.currentTimeMillis() value that
	 * AppEnabled compares with the live-end ticks.
	 */
	public static long getCurrenTimeinUTC()
	{
	    TimeZone tzLocal = TimeZone.getDefault();
	    tzLocal.getOffset(System.currentTimeMillis());
	    int offSetFromUTC = 0;
	    long LocalTime_Long = System.currentTimeMillis() - offSetFromUTC;
		return LocalTime_Long;
	}
	

	public static int getMasterEventId() {
		return masterEventId;
	}

	public static int getCurrentEventId() {
		return currentEventId;
	}

	/**
	 * For the master event the token is cached in userToken and read from config only while the
	 * cache is null or empty; other events always read config. When the app does not use login,
	 * the master event gets null, which showLoginScreen and shouldLogin treat as missing.
	 */
	public static String getUserToken(int eventId) {
		if (eventId == getMasterEventId()) {
			if (!appNeedsLogin) return null; //if the app does not use login, do not check for token
			if(userToken==null || userToken.length()==0)
				userToken = configMgr.getValue(Constants.ConfigId.CONFIG_ID_SESSION_TOKEN, eventId);
			return userToken;
		}
		return configMgr.getValue(Constants.ConfigId.CONFIG_ID_SESSION_TOKEN, eventId);
	}

	/**
	 * Writes config for every event but updates the cache only for the master, so the next master
	 * getUserToken sees the new value without reading config.
	 */
	public static void setUserToken(String uToken, int eventId) {
		if (eventId == getMasterEventId())
			userToken = uToken;

		configMgr.setValue(Constants.ConfigId.CONFIG_ID_SESSION_TOKEN, uToken, eventId);
	}

	/**
	 * Returns -1 when no user id is stored; a stored non-numeric value makes Integer.parseInt
	 * throw.
	 */
	public static int getUserId(int eventId) {
		if (eventId == getMasterEventId()) {
			String userIdStr = configMgr.getValue(Constants.ConfigId.CONFIG_ID_SESSION_USERID, eventId);
			int id = -1;
			if (userIdStr != null && userIdStr != "") {
				id = Integer.parseInt(userIdStr);
			}
			return id;
		} else {
			String userIdStr = configMgr.getValue(Constants.ConfigId.CONFIG_ID_SESSION_USERID, eventId);
			int id = -1;
			if (userIdStr != null && userIdStr != "") {
				id = Integer.parseInt(userIdStr);
			}
			return id;
		}

	}

	/**
	 * Stores the user id and the logged-in flag together, both as decimal strings for the given
	 * event.
	 */
	public static void setUserId(int userId, int isLoggedInForCurrentEvent, int eventId) {
		configMgr.setValue(Constants.ConfigId.CONFIG_ID_SESSION_USERID, Integer.toString(userId),eventId);
		configMgr.setValue(Constants.ConfigId.CONFIG_ID_SESSION_LOGGEDIN, Integer.toString(isLoggedInForCurrentEvent),eventId);
	}
	
	/**
	 * Reads the logged-in flag written by setUserId; -1 when nothing is stored.
	 */
	public static int loggedInForEvent(int eventId) {
		if (eventId == getMasterEventId()) {
			String userIdStr = configMgr.getValue(Constants.ConfigId.CONFIG_ID_SESSION_LOGGEDIN, eventId);
			int id = -1;
			if (userIdStr != null && userIdStr != "") {
				id = Integer.parseInt(userIdStr);
			}
			return id;
		} else {
			String userIdStr = configMgr.getValue(Constants.ConfigId.CONFIG_ID_SESSION_LOGGEDIN, eventId);
			int id = -1;
			if (userIdStr != null && userIdStr != "") {
				id = Integer.parseInt(userIdStr);
			}

			return id;
		}
	}
	
	/**
	 * The master value is cached after the first read; when config has no entry, -1 is cached, and
	 * since that is not 0 the config is not read again until setHomeLayoutId. After the lookup one
	 * specific layout id is replaced by another, in both branches. Example: config holds
	 * "12001317", so id becomes 12001317 and is returned as 12002367.
	 */
	public static int getHomeLayoutId(int eventId) {
		int id;
		if (eventId == getMasterEventId()) {
			if (!appNeedsLogin) return 12000747; //if the app does not need login, a fixed home layout is used
			if(homeLayoutId==0)
			{
				String idStr = configMgr.getValue(Constants.ConfigId.CONFIG_ID_HOME_LAYOUT_ID, eventId);
				homeLayoutId = idStr != null ? Integer.parseInt(idStr) : -1;
			}
			id = homeLayoutId;
		}
		else {
		String idStr = configMgr.getValue(Constants.ConfigId.CONFIG_ID_HOME_LAYOUT_ID, eventId);
		id= idStr==null? -1 : Integer.parseInt(idStr);
	}
		if (12001317== id)
			id = 12002367;
		return id;
	}

	/**
	 * Updating the cache for the master event keeps getHomeLayoutId from returning a stale value
	 * without a config read.
	 */
	public static void setHomeLayoutId(int id, int eventId) {
		if (eventId == getMasterEventId()){
			homeLayoutId = id;
		}
		
		configMgr.setValue(Constants.ConfigId.CONFIG_ID_HOME_LAYOUT_ID, Integer.toString(id), eventId);
	}

	/**
	 * The master event always re-reads config and refreshes the cache. The current event reads
	 * config directly. Any other event id gets whatever master value was cached last.
	 */
	public static String getAttendeeType(int eventId) {
		if (eventId == getMasterEventId())
			attendeeType = configMgr.getValue(Constants.ConfigId.CONFIG_ID_ATTENDEETYPE, eventId);
		else if (eventId == getCurrentEventId())
			return configMgr.getValue(Constants.ConfigId.CONFIG_ID_ATTENDEETYPE, eventId);
		
		return attendeeType;
	}

	public static void setAttendeeType(String id, int eventId) {
		if (eventId == getMasterEventId())
			attendeeType = id;

		configMgr.setValue(Constants.ConfigId.CONFIG_ID_ATTENDEETYPE, id, eventId);
	}

	/**
	 * Only type 1 maps to a scheduler (the version-manager sync scheduler); any other type returns
	 * null.
	 */
	public static Scheduler getScheduler(int Type) {
		Scheduler retVal = null;
		switch (Type) {
		case 1:
			retVal = VMScheduler;
			break;
		default:
			break;
		}

		return retVal;
	}

	public static Config getTheConfig() {
		return _Config;
	}

	public static IDevApp getTheApp() {
		return devApp;
	}

	public static IDevConfig getTheConfigMgr() {
		return configMgr;
	}

	public static LayoutManager getTheLM() {
		return lm;
	}

	/**
	 * Per-event managers are looked up through StoreMgr by event id, so each event gets the
	 * managers of its own store.
	 */
	public static AdMgr getTheAM(int eventId) {
		return StoreMgr.getAdMgr(eventId);
	}

	public static EventLabelMgr getTheEL(int eventId) {
		return StoreMgr.getEventLabelMgr(eventId);
	}

	public static ConfPropertyMgr getTheCP(int eventId) {
		return StoreMgr.getConfPropertyMgr(eventId);
	}
	
	public static ConfActionMgr getTheCA(int eventId) {
		return StoreMgr.getConfActionMgr(eventId);
	}

	public static ConfMenuItemMgr getTheCM(int eventId) {
		return StoreMgr.getConfMenuItemMgr(eventId);
	}

	public static NotifyMgr getTheNM(int eventId) {
		return StoreMgr.getNotifyMgr(eventId);
	}
	public static Constants.ConferenceMgr getTheConM(int eventId) {
		return StoreMgr.getConferenceMgr(eventId);
	}


	public static VersionMgr getTheVM() {
		return vMgr;
	}

	public static DocumentManager getTheDM() {
		return dMgr;
	}

	public static OfflineHelper getTheOfflineHelper() {
		return offlinehelper;
	}
	
	public static void setAutoSyncEnabled(boolean value) {
		_autoSyncEnabled = value;
	}
	// the choice of the settings dialog (GlobalConfig MCAutoSync, kept in the database by filters 12001664/5)
	public static boolean isAutoSyncEnabled() {
		return StoreMgr.getGlobalConfig(getMasterEventId()).GetMCAutoSync() > 0;
	}


	public static PurchaseManager getThePurchaseManager() {
		return purchaseManager;
	}
	
	//queues an object of the given event for sync, list needs to be cleared after sync
	public static void addPendingObjectSync(int instId, int eventId) {
		List<Integer> objects = new ArrayList<Integer>();
		if(pendingObjSync.containsKey(eventId))
			objects= pendingObjSync.get(eventId);

		boolean found = false;
		// Avoiding duplicate entries by using brute force
		int size = objects.size();
		for (int j=0; j<size; j++) {
			if (instId == objects.get(j)) {
				found = true;
				break;
			}
		}
		if (!found) {
			objects.add(instId);
			pendingObjSync.put(eventId, objects);
		}
	}
	
	/**
	 * Copies the event's queued ids into a new array; an unknown event yields a zero-length array,
	 * which loadEvent uses to skip the push-notification sync.
	 */
	public static Integer[] getPendingObjectSync(int eventId) {
		List<Integer> objects = new ArrayList<Integer>();
		if(pendingObjSync.containsKey(eventId))
			objects= pendingObjSync.get(eventId);
		
        Integer[] ret = new Integer[objects.size()];
        Iterator<Integer> iterator = objects.iterator();
        for (int i = 0; i < ret.length; i++)
        {
            ret[i] = iterator.next().intValue();
        }
        return ret;
	}
	
	/**
	 * Drops the whole list for the event, so the next addPendingObjectSync starts a new one.
	 */
	public static void resetPendingObjectSync(int eventId) {
		pendingObjSync.remove(eventId);
	}

	static boolean isFirstRun() {
		return StoreMgr.isFirstRun();
	}

	static void onFirstRun() {
		lm.fillStoreManager();
	}

	/**
	 * The order matters: devApp must be set before getTheApp is used, configMgr before StoreMgr
	 * and the Config, and vMgr before setupEvent, which calls checkSchemaForEvent. A saved event
	 * id above 0 is prepared now so its store exists before the launch continues.
	 */
	public void init(IDevApp devApp) throws Exception {
		Application.devApp = devApp;
		masterEventId = getTheApp().GetDeviceFactory().GetUtil().getMasterEventId();
		appAnonymousLogin = getTheApp().GetDeviceFactory().GetUtil().getAppAnonymousLogin();
		isEventApp = getTheApp().GetDeviceFactory().GetUtil().getIsStandaloneEventApp();
		_launchDelayScheduler = new Scheduler(this, 1000);
		customStack = new Vector();

		Trace.Init();

		configMgr = Application.getTheApp().GetDeviceFactory().GetConfig();
		lm = new LayoutManager();
		StoreMgr.init();
		getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE,
				Integer.toString(getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE)),getMasterEventId());

		_Config  = new Config();

		CommMgr.init();
		offlinehelper = new OfflineHelper();
		vMgr = new VersionMgr();
		purchaseManager = getTheApp().GetDeviceFactory().GetPurchaseManager();
		purchaseManager.init();
		dMgr = new DocumentManager();
		dMgr.initiatePendingDownloads();
		//Get the previously used eventId
		int eventId = Application.getSelectedEvent();
		if(eventId>0)
		{
			setupEvent(eventId);
		}
		// Connectivity is read before taking the lock, and the result decides the next step if
		// init ends up continuing the launch itself.
		IDevUtil.ConnectStatus cs = getTheApp().isConnected();
		synchronized (_launchDelayScheduler) {
			setInit1Done(true);
			// If runTask already fired and cancelled the scheduler because init was not done,
			// runTask will not continue, so init starts the schema check (online) or init2
			// (offline) itself. Otherwise the scheduler's runTask does it.
			if (_launchDelayScheduler.isCancelled() && _init1Done) {
				// go to the next step, as this has done the necessary
				// initiatlizations for network checks to complete
				if (cs.isConnected())
					checkSchema();
				else
					init2();
			}
		}
	}
	
	public static boolean isEventApp(){
		return isEventApp;
	}

	void checkSchema() {
		vMgr.checkSchemaOnLaunch();
	}

	/**
	 * Continues the launch after the schema check: updates the master store's app features, then
	 * fetches modified objects when online or goes straight to init2 when offline.
	 */
	public static void didCheckSchema() {
		IDevStore masterStore = StoreMgr.getDevStore(getMasterEventId());
		
		AppFeatures.updateAppFeaturesToStore(masterStore);
		
		IDevUtil.ConnectStatus cs = getTheApp().isConnected();
		if (cs.isConnected())
			vMgr.getModifiedObjects();
		else
			init2();
	}

	static void setInit1Done(boolean val) {
		synchronized (_launchDelayScheduler) {
			_init1Done = val;
		}
	}

	/**
	 * Runs on the scheduler. If init has not finished, it cancels the scheduler so init takes
	 * over; otherwise it enqueues the connectivity-based next step on the app, with the same
	 * choice init makes.
	 */
	public void runTask(long scheduledTime) {
		synchronized (_launchDelayScheduler) {
			if (!_init1Done) {
				_launchDelayScheduler.cancel();
				return;
			}
		}
		Runnable r = new Runnable() {
			public void run() {
				IDevUtil.ConnectStatus cs = getTheApp().isConnected();
				if (cs.isConnected())
					checkSchema();
				else
					init2();
			}
		};
		getTheApp().Enqueue(r);

	}

	/**
	 * With a token present no login screen is shown. Without one, the master event always needs
	 * it, while other events follow eventNeedsLogin, so an event configured as "0" or "2" returns
	 * false.
	 */
	public static boolean showLoginScreen(int eventId) {
		if (getUserToken(eventId) == null || getUserToken(eventId).length() == 0)
			if (eventId == getMasterEventId())
				return true;
			else
			{
				return eventNeedsLogin(eventId);
			}
		else
			return false;
	}

	public static boolean showFirstScreen(int eventId) {
		if (appNeedsLogin && shouldLogin(eventId))
			return true;
		else
			return false;
	}
	
	/**
	 * Chooses the first screen after launch. When login is required and credentials are
	 * incomplete, an anonymous-login app needs a connection: offline it shows a dialog whose
	 * callback ends the app, online it logs in anonymously. A non-anonymous app shows the login
	 * layout. With complete credentials the home screen loads.
	 */
	public static void init2() {
	    showSplash = false;
		Trace.WriteInfo("App", "init2");
		if(appNeedsLogin && shouldLogin())
		{
			showSplash = true;
			if(appAnonymousLogin){
				IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
				if (!cs.isConnected()) {
					IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
					confirmation.showDialog("Unable to connect to the server. Please try again when there is network coverage", 6 ,new ICallBack() {
						
						@Override
						public void Call(CallContext callContext, Object data) {
							ADDUtil.EndApp();
						}
					});
				}
				else
					doAnonymousLogin(getMasterEventId());
			}
			else
				loadFirstScreen();
		}
		else
			loadHomeScreen();
	}
	
	
	/**
	 * Login is needed when any of token, user id or home layout is missing. Ids of 0 or -1 (the
	 * defaults for missing config) count as missing.
	 */
	static boolean shouldLogin() {
		String uToken = getUserToken(getMasterEventId());
		int uId = getUserId(getMasterEventId());
		int hLayout = getHomeLayoutId(getMasterEventId());
		return uToken == null || uToken.length() == 0 || uId <= 0 || hLayout <= 0;
	}
	
	public static boolean shouldLogin(int eventId) {
		String uToken = getUserToken(eventId);
		int uId = getUserId(eventId);
		int hLayout = getHomeLayoutId(eventId);
		return uToken == null || uToken.length() == 0 || uId <= 0 || hLayout <= 0;
	}

	private static boolean shouldRegister() {
		
		int uId = getUserId(getMasterEventId());
		return uId <= 0;
	}

	/**
	 * Recreates the sync scheduler only if one is already running, using the current auto-sync
	 * interval times 1000 for both scheduler arguments; before loadHomeScreen or didRegister has
	 * run this does nothing.
	 */
	public static void resetSchedulers() {

		if (VMScheduler != null) {
			VMScheduler.cancel();
			VMScheduler = new Scheduler(vMgr,
					StoreMgr.getGlobalConfig(getMasterEventId()).GetMCAutoSyncInterval()*1000,
					StoreMgr.getGlobalConfig(getMasterEventId())
							.GetMCAutoSyncInterval()*1000);
		}
	}

	public static void cancelSchedulers() {
		if (VMScheduler != null)
			VMScheduler.cancel();
	}

	/**
	 * Online, any ids queued for the event are first synced and the queue cleared. Then an
	 * immediate load while online runs the full launch sync check; otherwise
	 * processSyncCheckOnLaunch is called with null, so already stored data is used.
	 */
	public static void loadEvent(int eventId, boolean loadImmediately) {
		if(getTheApp().isConnected().isConnected() && getPendingObjectSync(eventId).length>0)
		{
			getTheVM().SyncDataOnPN(getPendingObjectSync(eventId), eventId);
			resetPendingObjectSync(eventId);
		}
		if(loadImmediately && getTheApp().isConnected().isConnected())
			getTheVM().syncCheckOnLaunch(eventId);
		else 
		{
			getTheVM().processSyncCheckOnLaunch(null, eventId);
		}
}

	/**
	 * For an on-demand event with a waiting layout (above 0), login returns the user to that
	 * layout and its saved context. Otherwise the event's data is synced through
	 * loadEventAfterFirstTimeLogin. selectEvent resets the waiting layout to -1, so an older
	 * layout is not reopened.
	 */
	public static void didLogin(int eventId) {
		Trace.WriteInfo("App", "didLogin");
		if (getMasterEventId()!= eventId){
			getCurrentEventId();

		}

		LayoutManager lm = getTheLM();

		if(eventNeedsOnDemandLogin(eventId) && lm.getPostLoginLayout() > 0) { //on demand login, go back to the layout that was waiting for the login
		    int layoutId = lm.getPostLoginLayout();
			Vector context = lm.getPostLoginContext();
			try {
				getTheLM().Load(layoutId, context, eventId);
			} catch (RenvoliaException e) {
				RenvoliaException.InnerException(e);
				e.printStackTrace();
			}
		} else { //not on demand, load the event data
			loadEventAfterFirstTimeLogin(eventId);
		}
	}

	/**
	 * Callback that continues after the setup-event sync by loading the event with an immediate
	 * sync check.
	 */
	void didSyncDataOnSetupEvent(int eventId, Cookie cookie){
		loadEvent( eventId, true);
	}

	/**
	 * Starts the setup-event data sync; the cookie carries the event id so the callback can route
	 * the result back to that event.
	 */
	public static void loadEventAfterFirstTimeLogin(int eventId) {		
		Cookie cookie = new Cookie("", eventId);

			vMgr.syncDataOnSetupEvent(eventId, cookie);
	}

	
	//Called if the app does not present a login screen to the users
	public static void doAnonymousLogin(int eventId){
		
		int LoginlayoutId;
		if (eventId== getMasterEventId() && !isEventApp) 
			LoginlayoutId = 12001316;		
		 else 
			LoginlayoutId = 12000584;
		String deviceType = "app";
		String deviceToken = getTheApp().getDeviceInfo().getDeviceIMEIId();
		Cookie cookie = new Cookie("EZREADER_LOGIN_ANONYMOUS", null, Integer.toString(LoginlayoutId), eventId);
		try {
			LoginHandler cb = new LoginHandler();
				CommMgr.execute(true, cookie, "EZREADER_LOGIN_ANONYMOUS", cb, new Object[] { Integer.toString(LoginlayoutId), deviceType, deviceToken });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Replaces any running sync scheduler with one that has 0 as its first argument, then loads
	 * the home screen.
	 */
	public static void didRegister() {
		if (VMScheduler != null)
			VMScheduler.cancel();
		VMScheduler = new Scheduler(vMgr, 0, StoreMgr.getGlobalConfig(getMasterEventId()).GetMCAutoSyncInterval());
		loadHomeScreen();
	}


		/**
		 * Records in config that the initial sync finished. Only when auto sync is off does it
		 * load the home screen here: the master home through loadHomeScreen, or the event's home
		 * layout directly for another event.
		 */
		public static void didSyncData(int eventId) {
			Trace.WriteInfo("App", "before didSyncData");
		
			//Completion of initial sync
			getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_APP_LAUNCHED, "1",getMasterEventId());

			if (!isAutoSyncEnabled()) {
				if(eventId == getMasterEventId()){
				loadHomeScreen();}
				else
				{
					try {
						getTheLM().Load(getHomeLayoutId(eventId), null, eventId);
					} catch (RenvoliaException e) {
						e.printStackTrace();
						}
				}
			}
			
		}

	public static boolean isAlive() {
		return true;
	}

	public static Object getHomeScreenInfo() {
		return homeScreenInfo;
	}

	public static void setHomeScreenInfo(Object screenId) {
		homeScreenInfo = screenId;
	}

	/**
	 * Always loads layout 12000584 for the master event; a load failure is printed and leaves the
	 * current screen.
	 */
	private static void loadFirstScreen() {
		try {
			if (appHasPreLogin) {
				String username = StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(getMasterEventId()));
			}
			LayoutManager lm = getTheLM();
			lm.Load(12000584, null, getMasterEventId());	
		
		} catch (RenvoliaException e) {
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}

  /**
   * Registers for push notifications only when connected, then replaces the sync scheduler using
   * the auto-sync interval times 1000 for both arguments (an interval of 300 gives 300000), and
   * loads the master event's home layout.
   */
  static void loadHomeScreen() {
	  IDevUtil.ConnectStatus cs = getTheApp().isConnected();

		if (cs.isConnected()) {
		getTheApp().registerForPN();
		}

		if (VMScheduler != null)
			VMScheduler.cancel();
		VMScheduler = new Scheduler(vMgr,
				StoreMgr.getGlobalConfig(getMasterEventId()).GetMCAutoSyncInterval()*1000,
				StoreMgr.getGlobalConfig(getMasterEventId()).GetMCAutoSyncInterval()*1000);

		try {
			LayoutManager lm = getTheLM();
			lm.Load(getHomeLayoutId(getMasterEventId()), null, getMasterEventId());
		} catch (RenvoliaException e) {
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Runs a local filter and fills the map only when it returns exactly one record with exactly
	 * four properties, read in fixed order into the four keys. Any other shape or an exception
	 * leaves the map empty, so callers must handle missing keys.
	 */
	public static HashMap<String, Integer> getEnabledEventsInfo() {
		HashMap<String, Integer> retValues = new HashMap<String, Integer>();
		int eventId = getMasterEventId();

		try{
			Vector args = new Vector();
			DAOInstanceData instaceData  = FilterRequestLocal.RunFilter(12003885, args, eventId);
			if(instaceData != null && instaceData.RecordList != null &&  instaceData.RecordList.size() == 1){
				DAOInstanceData instData = (DAOInstanceData)instaceData.RecordList.elementAt(0);
				if(instData.DataList != null && instData.DataList.size() == 4){
					DAOPropertyData pdata = (DAOPropertyData)instData.DataList.elementAt(0);
					retValues.put("eventActiveInServer", Utilities.IntegerFromString(pdata.Value, 0) );
					pdata = (DAOPropertyData)instData.DataList.elementAt(1);
					retValues.put("eventSelectedInDevice", Utilities.IntegerFromString(pdata.Value, 0) );
					pdata = (DAOPropertyData)instData.DataList.elementAt(2);
					retValues.put("numberOfEnabledEvents",  Utilities.IntegerFromString(pdata.Value, 0) );
					pdata = (DAOPropertyData)instData.DataList.elementAt(3);
					retValues.put("eventIdOfEnabledEvent", Utilities.IntegerFromString(pdata.Value, 0) );
				}
			}
		}
		catch(Exception e){
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.getEventAttributes", e.getMessage());
		}

		return retValues;
	}

	/**
	 * Unwinds the layout stack back to the master home before loading the event-switch layout for
	 * the master event.
	 */
	public static void switchEvent() {
		try {
			LayoutManager lm = getTheLM();
			lm.manageStackForRevertToMasterHome();
			lm.Load(12001314, null, getMasterEventId());
		} catch (RenvoliaException e) {
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Hands out the live Vector without taking _syncCustomStack, so callers that change it should
	 * lock that object themselves.
	 */
	public static Vector getCustomStack() {
		return customStack;
	}

	//returns the last element in the custom stack
	public static Object LastElementofCustomStack()
	{
		synchronized (_syncCustomStack) 
		{
			// On an empty stack the index is -1 and null is returned instead of throwing.
			int indexOfVectorElement = customStack.size() - 1;
			if (indexOfVectorElement < 0)
				return null;
			return customStack.elementAt(indexOfVectorElement);
		}

	}

	/**
	 * Pops the top element under the lock so the read and the removal cannot interleave with
	 * another push or pop; returns null when empty.
	 */
	public static Object RemoveFromCustomStack() {
		synchronized (_syncCustomStack) {
			int indexOfVectorElement = customStack.size() - 1;
			if (indexOfVectorElement < 0)
				return null;
			Object retVal = customStack.elementAt(indexOfVectorElement);
			customStack.removeElementAt(indexOfVectorElement);
			return retVal;
		}
	}

	public static Object RemoveFromCustomStack(int index) {
		synchronized (_syncCustomStack) {

			Object retVal = null;
			// Removes only when at least one element sits above index, so this overload never
			// removes the top element, and it returns null when the slot holds null.
			if (customStack.size() > index+1 && customStack.elementAt(index) != null)
			{
				retVal = customStack.elementAt(index);
				customStack.removeElementAt(index);
			}
			return retVal;
		}
	}

	/**
	 * 
	 * Add to custom stack
	 */
	public static void addToCustomStack(Object obj) {
		synchronized (_syncCustomStack) {
			customStack.addElement(obj);
		}
	}

	private long _schedulerThrdId = -1;

	public long getSchdeulerThrdId() {
		return _schedulerThrdId ;
	}
	 
	/**
	 * Queries the master store with the event id; an empty string means no Conference row for that
	 * event.
	 */
	public static String eventAppName(int eventId)
	{
		String value = "";
		
		DAOInstanceData instaceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(CONFATTRIBUTEAPPNAME, new String[] {Integer.toString(eventId)}, getMasterEventId());
		if (instaceData.RecordList != null && instaceData.RecordList.size()>0)
		{
			DAOInstanceData idata = (DAOInstanceData)instaceData.RecordList.elementAt(0);
			DAOPropertyData propdata = (DAOPropertyData)idata.DataList.elementAt(0);
			value = propdata.Value;
		}

		return value;
	}
	
	/**
	 * Reads the login mode with a locally stored SQL for filter 12002326 against the master store.
	 * With no row the default "1" applies.
	 */
	public static String eventNeedsLoginValue(int eventId)
	{
		String value = "1"; //default is yes
		
		String localSql = getTheOfflineHelper().getLocalSQL(12002326);
		DAOInstanceData instaceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(localSql, new String[] {Integer.toString(eventId)}, getMasterEventId());
		if (instaceData.RecordList != null && instaceData.RecordList.size()>0)
		{
			DAOInstanceData idata = (DAOInstanceData)instaceData.RecordList.elementAt(0);
			DAOPropertyData propdata = (DAOPropertyData)idata.DataList.elementAt(0);
			value = propdata.Value;
		}

		return value;
		
	}
	
	/**
	 * Only "0" and "2" skip the up-front login; "1", the default, and any other value require it.
	 * Example: "2" gives false here and true in eventNeedsOnDemandLogin.
	 */
	public static boolean eventNeedsLogin(int eventId)
	{
		String value = eventNeedsLoginValue(eventId);
		boolean ret = true;
		if (value.equals("0") || value.equals("2")) {
			ret = false;
		}
		return ret;
	}

	/**
	 * True only for "2", where login is asked for later, when a layout needs it, and didLogin
	 * returns to that layout.
	 */
	public static boolean eventNeedsOnDemandLogin(int eventId)
	{
		String value = eventNeedsLoginValue(eventId);
		boolean ret = false;
		if (value.equals("2")) {
			ret = true;
		}
		return ret;
	}

	
	/**
	 * True only when the sixth column of the first row parses to 1; no row gives false, and a
	 * non-numeric value makes parseInt throw.
	 */
	public static boolean eventIsActive(int eventId){
		
		boolean value= false; //default is false
		
		String localSql = getTheOfflineHelper().getLocalSQL(12002396);
		DAOInstanceData instanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(localSql, new String[] {Integer.toString(eventId)}, getMasterEventId());
		if (instanceData.RecordList != null && instanceData.RecordList.size()>0)
		{
			DAOInstanceData idata = (DAOInstanceData)instanceData.RecordList.elementAt(0);
			//Active property should be number 6 in select query
			DAOPropertyData propdata = (DAOPropertyData)idata.DataList.elementAt(5);
			int value1 = Integer.parseInt(propdata.Value);
			if(value1 == 1){
				value = true;
			}
			
		}

		return value;
		
	}
	
	
	/**
	 * Sets currentEventId first so getAttendeeType and other current-event lookups already see
	 * this event. It creates the event store if missing, then checks its schema before updating
	 * its app features.
	 */
	static void setupEvent(int eventId)
	{
		currentEventId = eventId;
		if(StoreMgr.getDevStore(eventId) == null)
		{
			StoreMgr.initEventStore(eventId);
		}
		
		vMgr.checkSchemaForEvent(eventId);
		IDevStore eventStore = StoreMgr.getDevStore(eventId);
		AppFeatures.updateAppFeaturesToStore(eventStore);
	}
	
	/**
	 * Ids of 0 or below are ignored. A missing database file forces an immediate data load. When
	 * offline, a dialog is shown whose callback does nothing, and the flow still continues. The
	 * selection is saved under the master event before the login decision.
	 */
	public static void selectEvent(int eventId) {
		
		if(eventId > 0)
		{
			getTheLM().setPostLoginLayout(-1);
			getTheLM().setPostLoginContext(null);
			
			boolean loadDataImmediately = false;
			try {
				boolean storeExists = StoreMgr.checkDataBaseFileExistence(eventId);
				if(!storeExists)
				{
					loadDataImmediately = true;
					if (!getTheApp().isConnected().isConnected()) {
						IDevConfirmation confirmation = getTheApp().GetDeviceFactory().GetConfirmation();
						confirmation.showDialog("Unable to connect to the server. Please try again when there is network coverage", 6 ,new ICallBack() {
							
							@Override
							public void Call(CallContext callContext, Object data) {
							}
						});
					}
				}
				
			} catch (Exception e1) {
				RenvoliaException.InnerException(e1);
				e1.printStackTrace();
			}
			
			setupEvent(eventId);
			
			//Saving the id of selected event
			configMgr.setValue(Constants.ConfigId.CONFIG_ID_BEE_SELECTED_EVENT_ID,Integer.toString(eventId),getMasterEventId());
			vMgr.setSyncInProgress(false);
			boolean needsLogin = eventNeedsLogin(eventId);

			// Without complete credentials the event shows the login layout or logs in
			// anonymously, depending on its login mode; with credentials its data loads directly.
			if (shouldLogin(eventId)) {
				if (needsLogin) {
					try {
						getTheLM().Load(12000584, null, eventId);
					} catch (RenvoliaException e) {
						e.printStackTrace();
					}
				} else {
					doAnonymousLogin(eventId);
				}
			} else {
				loadEvent(eventId, loadDataImmediately);
			}
		}
	}
	
	//returns the last selected eventId
	public static int getSelectedEvent() {
		int eventId = -1;
		String eventStr = configMgr.getValue(Constants.ConfigId.CONFIG_ID_BEE_SELECTED_EVENT_ID,getMasterEventId());
		try{
			eventId = Integer.parseInt(eventStr);
		}catch(Exception ex){
			//Do nothing		
		}
		return eventId;
	}
	
	
	/**
	 * Returns true only when the first row's HasSponsor parses to 1; any exception, including a
	 * non-numeric value, yields false.
	 */
	public static boolean eventHasSponsor(int eventId)
	{
		boolean ret = false;
		
		try{
			DAOInstanceData instaceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(CONFATTRIBUTESPONSOR, new String[] {Integer.toString(eventId)}, getMasterEventId());
			if (instaceData.RecordList != null && instaceData.RecordList.size()>0)
			{
				DAOInstanceData idata = (DAOInstanceData)instaceData.RecordList.elementAt(0);
				DAOPropertyData propdata = (DAOPropertyData)idata.DataList.elementAt(0);
				String value = propdata.Value;
				int value1 = Integer.parseInt(value);
				if(value1 ==1)
					ret = true;
			}
		}catch(Exception ex){
			//Do nothing
			
		}
		return ret;
	}
	public static boolean useSQLiteEncryption() {
		return useSQLiteEncryption;
	}
}

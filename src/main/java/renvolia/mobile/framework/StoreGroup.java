/*
 * Bundles one event's device store and per-event managers. The constructor takes the store from
 * the application's device factory and builds each manager, with GlobalConfig and ConferenceMgr
 * created as inner classes of a temporary Constants. init then initializes the managers in a fixed
 * order with the given event id.
 */
package renvolia.mobile.framework;

class StoreGroup {
	int _eventId;
	IDevStore _devStore;
	Constants.GlobalConfig _globalConfig;
	AdMgr _adMgr ;
	NotifyMgr _notifyMgr;
	ConfPropertyMgr _confPropMgr;
	ConfActionMgr _confActionMgr;
	ConfMenuItemMgr _confMenuMgr;
	EventLabelMgr _eventLableMgr;
	Constants.ConferenceMgr _conferenceMgr;
	
	public StoreGroup(int eventId) throws Exception {
		_eventId = eventId;
		_devStore = Application.getTheApp().GetDeviceFactory().GetStore(eventId);
		Constants temp = new Constants();
		_globalConfig = temp.new GlobalConfig();
		_adMgr = new AdMgr();
		_notifyMgr = new NotifyMgr();
		_confPropMgr = new ConfPropertyMgr();
		_confActionMgr = new ConfActionMgr();
		_confMenuMgr = new ConfMenuItemMgr();
		_eventLableMgr = new EventLabelMgr();
		_conferenceMgr = temp.new ConferenceMgr();
	}
	
	/**
	 * Uses the id passed in, which is not compared with the _eventId given to the constructor.
	 */
	public void init(int eventId){
		_globalConfig.Init(eventId);
		_adMgr.Init(eventId);
		_notifyMgr.init(eventId);
		_confPropMgr.Init(eventId);
		_eventLableMgr.Init(eventId);
		_confMenuMgr.init(eventId);
		_confActionMgr.Init(eventId);	
		_conferenceMgr.Init(eventId);
	}	
	
	/**
	 * Delegates to StoreMgr for the event id set by the constructor.
	 */
	public int schemaVersion() throws Exception{
		int sv = StoreMgr.schemaVersionForEvent(_eventId);
		return sv;
	}
}

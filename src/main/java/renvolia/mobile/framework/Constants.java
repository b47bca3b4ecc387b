/*
 * Gathers the numeric and string codes the client shares, grouped into nested classes, along with
 * two loaders that read per-event settings from the local store. GlobalConfig.Init runs a raw
 * SELECT on the globalconfig table through StoreMgr.FilterResultStore. It copies the ids it
 * recognises into typed fields under one lock and keeps every row's raw text in a map for
 * GetValue. Its getters then return either the loaded values or the defaults from the field
 * initialisers. ConferenceMgr.Init reads one Conference row the same way. Both remember the event
 * id passed to Init, and both return only defaults until Init has run.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;

/**
 * Holds no state of its own. GlobalConfig and ConferenceMgr are non-static inner classes, so
 * creating one needs an enclosing Constants instance. The constant holders are used only through
 * their static fields, which javac copies into callers; changing a value therefore needs every
 * dependent class rebuilt.
 */
public class Constants {
	/**
	 * Maximum length for text values. This is a different quantity from PropertyType.PT_TEXT,
	 * which is the type code 11, so the two same-named constants must not be swapped.
	 */
	public static class PropertySize{
		public static final int PT_TEXT = 2000;
	}

	/**
	 * Property type codes. The numbers are not contiguous (6 and 23 to 26 are absent), so callers
	 * must match them exactly rather than treat them as an index range.
	 */
	public class PropertyType {
		public static final int PT_INTEGER = 1;
		public static final int PT_DECIMAL = 2;
		public static final int PT_FLOAT = 3;
		public static final int PT_STRING = 4;
		public static final int PT_DROPDOWN = 5;
		public static final int PT_DATETIME = 7;
		public static final int PT_OBJECT = 8;
		public static final int PT_OBJECTLIST = 9;
		public static final int PT_IDENTITY = 10;
		public static final int PT_TEXT = 11;
		public static final int PT_FILEBROWSE = 12;
		public static final int PT_TIME = 13;
		public static final int PT_DATE = 14;
		public static final int PT_EMAIL = 15;
		public static final int PT_CHECKBOX = 16;
		public static final int PT_URL = 17;
		public static final int PT_BINARY = 18;
		public static final int PT_INLINE = 19;
		public static final int PT_INLINEATTACHMENTURL = 20;
		public static final int PT_ICONATTACHMENTURL = 21;
		public static final int PT_FSATTACHMENT = 22;
		public static final int PT_PASSWORD = 27;
		public static final int PT_CATEGORY = 28;
		public static final int PT_PERCENTAGE = 29;
		public static final int PT_PHONE = 30;
		public static final int PT_HTML = 31;
		public static final int PT_ADDRESS = 32;
	}
	

	/**
	 * Built-in action ids. Every value here is negative, while every ActionId value is positive,
	 * so one int can carry either kind without the two sets overlapping.
	 */
	public class PredefAction {
		public static final int New = -1;
		public static final int Save = -2;
		public static final int Cancel = -3;
		public static final int Delete = -4;
		public static final int Login = -5;
		public static final int Open = -6;
		public static final int ResetPwd = -7;
		public static final int ChangePwd = -8;
	}
	
	/**
	 * Layout event codes are neither ordered nor contiguous: most lie between 1 and 40, but
	 * SET_VALUE_WITH_COMPOSITE is 10008. Comparisons must therefore use exact values, not ranges.
	 */
	public class LAYOUTEVENT {
		public static final int LAYOUT_EVENT_TYPE_MENUCLICK = 1;
		public static final int LAYOUT_EVENT_TYPE_ROWCLICK = 2;
		public static final int LAYOUT_EVENT_TYPE_SAVE = 3;
		public static final int LAYOUT_EVENT_TYPE_CANCEL = 4;
		public static final int LAYOUT_EVENT_TYPE_NEW = 5;
		public static final int LAYOUT_EVENT_TYPE_REFRESH = 7;
		public static final int LAYOUT_EVENT_TYPE_LOAD = 8;
		public static final int LAYOUT_EVENT_TYPE_RESET = 9;
		public static final int LAYOUT_EVENT_TYPE_SET_VALUE_WITH_COMPOSITE = 10008;
		public static final int LAYOUT_EVENT_TYPE_BACK = 29;
		public static final int LAYOUT_EVENT_TYPE_OPEN = 20;
		public static final int LAYOUT_EVENT_TYPE_URLCLICK = 23;
	    public static final int LAYOUT_EVENT_TYPE_PERSIST = 16;
	    public static final int LAYOUT_EVENT_TYPE_SET = 17;
	    public static final int LAYOUT_EVENT_TYPE_SET_TITLE = 32;
	    public static final int LAYOUT_EVENT_TYPE_SHOW_IMAGE = 34;
	    public static final int LAYOUT_EVENT_TYPE_HOME_REFRESH = 35;
	    public static final int LAYOUT_EVENT_TYPE_VOTE_POLL = 36;
	    public static final int LAYOUT_EVENT_TYPE_OPEN_URL = 37;
	    public static final int LAYOUT_EVENT_TYPE_OPEN_EMAILCLIENT = 38;
	    public static final int LAYOUT_EVENT_TYPE_OPEN_VIDEO = 39;
	    public static final int LAYOUT_EVENT_TYPE_OPEN_MAP = 40;
	    public static final int LAYOUT_EVENT_TYPE_BACK_REFRESH = 33;
	};
	
	/**
	 * Each schedule action has a second LOCAL id beside its low-numbered one: event add and remove
	 * are 21029 and 21030 with LOCAL 12000562 and 12000563, and vendor add and remove are 21031
	 * and 21032 with LOCAL 12000560 and 12000561.
	 */
	public class ActionId {
		public static final int ACTION_READ = 102;
        public static final int ACTION_ADCLICK = 108;
		public static final int ACTION_LAYOUT_VISIT = 107;
		public static final int ACTION_M_CONNECT_EVENT_ADD_TO_SCHEDULE_LOCAL = 12000562;
		public static final int ACTION_M_CONNECT_EVENT_REMOVE_FROM_SCHEDULE_LOCAL = 12000563;
		public static final int ACTION_MCLIENT_ACCEPT_APPOINTMENT = 12000236;
		public static final int ACTION_MCLIENT_REJECT_APPOINTMENT = 12000237;
		public static final int ACTION_NCLIENT_SEND_MESSAGE = 12000226;
		public static final int ACTION_NCLIENT_REQUEST_APPOINTMENT = 12000227;
		public static final int ACTION_NCLIENT_CANCEL_APPOINTMENT = 12000234;
		public static final int ACTION_M_INSIGHT_PROVIDER_SEARCH = 12000353;
		public static final int ACTION_M_INSIGHT_RENEW_SUBSCRIPTION = 12000350;
		public static final int ACTION_M_INSIGHT_VIEW_PET = 12000349;
		public static final int ACTION_ASH_VIEW_ABSTRACT = 12000438;
		public static final int ACTION_M_CONNECT_SAVE_APPT_DETAILS = 12000346;
		public static final int ACTION_M_INSIGHT_PURCHASE_SUBSCRIPTION_WITH_TNC = 12000358;
		public static final int ACTION_MC_SEND_ALL_NOTES_AS_EMAIL=12000751;
		public static final int ACTION_MC_EDIT_NEW_EVENT = 12000805;
		public static final int ACTION_M_CONNECT_EVENT_ADD_TO_SCHEDULE = 21029;
		public static final int ACTION_M_CONNECT_EVENT_REMOVE_FROM_SCHEDULE = 21030;
		public static final int ACTION_M_CONNECT_VENDOR_ADD_TO_SCHEDULE = 21031;
		public static final int ACTION_M_CONNECT_VENDOR_REMOVE_FROM_SCHEDULE = 21032;
		public static final int ACTION_M_CONNECT_GENEVENT_ADD_TO_SCHEDULE = 21034;
		public static final int ACTION_M_CONNECT_GENEVENT_REMOVE_FROM_SCHEDULE = 21035;
		public static final int ACTION_M_CONNECT_VENDOR_ADD_TO_SCHEDULE_LOCAL = 12000560;
		public static final int ACTION_M_CONNECT_VENDOR_REMOVE_FROM_SCHEDULE_LOCAL = 12000561;
		public static final int ACTION_MC_BEE_SELECT_EVENT = 12000600;
		public static final int ACTION_MC_EMAIL_MYSCHEDULE = 12000840;
	}
    
    /**
     * Object type ids, mixing a low block (17 to 23016) with ids above 12000000. Each is a
     * compile-time constant, so a caller compiled against an old value keeps that value until it
     * is rebuilt.
     */
    public class ObjectIds {
        public static final int FILTER = 21;
        public static final int LAYOUT = 17;
        public static final int OBJID_ATTENDEETOODO = 12000099;  //Used  in Attendee TODO list
        public static final int OBJID_EVENTLABEL = 12000133;
        public static final int OBJID_CONFERENCE_EVENT = 23003;
        public static final int OBJID_CONFERENCE_TRACK = 23012;
        public static final int OBJID_CONFERENCE_DATES = 23013;
        public static final int OBJID_CONFERENCE_MENUITEM = 12000153;
        public static final int OBJID_APPOINTMENT = 10058;
        public static final int OBJID_SUBSCRIBER = 20004;
        public static final int OBJID_ADVERTISEMENT = 20012;
        public static final int OBJID_CAMERASCHEDULE = 10053;
        public static final int OBJID_CONFERENCE = 23002;
        public static final int OBJID_CEALERT = 23016;

        public static final int OBJID_ABSTRACT = 12000107;
        public static final int OBJID_ADVANCED_SEARCH = 12000120;
        
        // Agros related Object Ids
        public static final int OBJID_AGROJOURNALS = 12000118;
        public static final int OBJID_AGROARTICLES = 12000119;
        public static final int OBJID_AGROMYFAV = 12000122;
        public static final int OBJID_AGROPUBS = 12000123;
        public static final int OBJID_AGRO_ABSTRACTS = 12000124;
        
        public static final int OBJID_CONFEXROLE = 12000134;
        public static final int OBJID_CONFEX_ABSTRACT = 12000116;
        public static final int OBJID_CONFEX_PAPER = 12000111;
        public static final int OBJID_CONF_PROPERTY = 12000132;
        public static final int OBJID_GENERALINFORMATION = 12000091;
        public static final int OBJID_TEAM = 12000087;
        
        public static final int OBJID_CONFERENCE_ACTIONS = 12000214;
        public static final int OBJID_ASH_SCHEDULE = 12000129;
        public static final int OBJID_GLOBAL_CONFIG = 30;
        public static final int OBJID_POLL = 23009;
        public static final int OBJID_QUESTION = 10046;
        public static final int OBJID_INSIGHTPROVIDER =10024;
        public static final int OBJID_PROVIDERRATE = 10055;
        public static final int OBJID_WEBCAMSERVER = 10052;
        public static final int OBJID_CAMERA = 10040;
        public static final int OBJID_VENDOR = 10062;
        public static final int OBJID_MCSYNCOBJECTEXT = 12000104;
        public static final int OBJID_OFFLINEDOCUMENT = 12000202;
        
        public static final int OBJID_LEAD=12000074;
        public static final int OBJID_COMPANY=12000052;
        
        public static final int OBJID_GENERALEVENT=12000044;
        public static final int OBJID_CALENDAREVENT=12000043;
        public static final int OBJID_ATTENDEE = 23001;
        public static final int OBJID_CONF_MESSAGE = 23006;
        public static final int OBJID_ATTENDEE_MSG = 23007;
    };
    
    /**
     * Codes for how an action is carried out, numbered 1 to 6 with no gaps.
     */
    public class ActionMode{
    	public static final int None = 1;
    	public static final int WebSvc = 2;
    	public static final int WebPage = 3;
    	public static final int JS = 4;
    	public static final int ClFilterAction = 5;
    	public static final int ClAction = 6;
    };

    /**
     * Timing values in the units their names give: the scheduler starts at 0 msec and repeats
     * every 40000 msec, which is 40 seconds, and launch waits 1000 msec.
     */
    public class Global {
    	public static final int SchedulerInitialRunmsec = 0;
    	public static final int SchedulerRunIntervalmsec = 40000;
    	public static final int LaunchDelayMsec = 1000;
    }
	
	/**
	 * One-letter paging codes, "N" for the next page and "P" for the previous one, compared as
	 * strings.
	 */
	public class PageDirection{
		public static final String Next = "N";
		public static final String Prev = "P";
	}
    
    /**
     * The default menu counter is the string "0", not an int, so callers compare or display it as
     * text.
     */
    public class Misc {
    	public static final String MenuItem_Counter_Default = "0";
    }

	/**
	 * Layout ids, all in the 12000000 range. Several come in pairs, such as the agenda and
	 * my-schedule layouts with and without an index.
	 */
	public class Layout {
		public static final int LAYOUT_M_CONNECT_MY_SCHEDULE = 12000754;
		public static final int LAYOUT_ID_NO_LOGIN_HOME_LAYOUT= 12000747;
		public static final int LAYOUT_BB_CLIENT_LOGIN = 12000584;
		public static final int LAYOUT_BEE_MC_MASTER_HOME = 12001313;
		public static final int LAYOUT_BEE_MC_EVENTS = 12001314;
		public static final int LAYOUT_BEE_MC_MASTER_SIDE_MENU = 12002384;
		public static final int LAYOUT_BEE_MC_EVENT_SIDE_MENU = 12002383;
		public static final int LAYOUT_BEE_MC_EVENT_DETAILS = 12001315;
		public static final int LAYOUT_BEE_MC_EVENT_HOME = 12001317;
		public static final int LAYOUT_ID_BEE_MC_MASTER_LOGIN = 12001316;
		public static final int LAYOUT_BEE_FLOOR_PLAN_BOOTH = 12002170;
		public static final int LAYOUT_SETTINGS = 12000622;
		public static final int LAYOUT_BB_CLIENT_ACTIVATION = 12000592;
		public static final int LAYOUT_BEE_MC_MASTER_SELECTED_EVENT_DETAILS = 12001661;
		public static final int LAYOUT_MC_MY_SCHEDULE_WITH_INDEX = 12002416;
		public static final int LAYOUT_BEE_MC_MASTER_EVENT_SHORTCUT = 12001960;
		public static final int LAYOUT_MOBILE_CLIENT_NOTIFICATIONS = 12000610;
		public static final int LAYOUT_BEE_FLOORPLAN = 12002165;
		public static final int LAYOUT_MC_RESET_PASSWORD = 12000834;
		public static final int LAYOUT_MC_CHANGE_PASSWORD = 12000835;
		public static final int LAYOUT_PRELOGIN = 12001154;
		public static final int LAYOUT_REGISTRATION = 12001155;
		public static final int LAYOUT_PFS_AGENDA_BY_DATE = 12001592;
		public static final int LAYOUT_M_CONNECT_AGENDA_BY_TRACK_AND_DATE = 12001597;
		public static final int LAYOUT_M_CONNECT_MY_SCHEDULE_BY_DATE= 12001596;
		public static final int LAYOUT_MC_EVENT_DASHBOARD = 12002367;
		public static final int LAYOUT_M_CONNECT_MY_SCHEDULE_NEW = 12001912;
		public static final int LAYOUT_M_CONNECT_AGENDA_DATES = 12000749;
		public static final int LAYOUT_AGENDA_MY_SCHEDULE_WITH_INDEX= 12002423;
		public static final int LAYOUT_MC_AGENDA_BY_DATE_WITH_INDEX= 12002379;
		public static final int LAYOUT_MC_AGENDA_BY_TRACK_AND_DATE_WITH_INDEX= 12002380;
	}
	
	/**
	 * dimX and dimY are fixed at 60. isImageCached is a mutable static flag, so every reader in
	 * the process sees one shared value and the last writer wins.
	 */
	public static class Image {
		public static final int dimX = 60;
		public static final int dimY = 60;
		public static boolean isImageCached = false;
	}
	
	/**
	 * Settings for one event. Defaults come from the field initialisers, and Init replaces them
	 * from the event's globalconfig rows. The typed fields are read and written inside
	 * synchronized(_syncobj), so a getter called while Init runs waits until the whole table has
	 * been applied.
	 */
	public class GlobalConfig {
		/**
		 * Raw text of every row Init read, keyed by the config id as a decimal string such as
		 * "2046". Each Hashtable call is synchronised on its own, apart from _syncobj.
		 */
		private Hashtable _globalconfig = new Hashtable();
		/**
		 * Default formats, kept until rows 2037 and 2038 replace them with whatever text the store
		 * holds.
		 */
		private String _MCDateFormat = "EEEE, dd MMMM yyyy";
		private String _MCTimeFormat = "HH:mm";

		/**
		 * Flag-like ints. In the boolean getters below, 0 means off and any other value means on.
		 */
		private int _MCCopyApptToCal = 1;
		private int _MCApptReminder = 0;
		/**
		 * The default intervals 300 and 180 are replaced by rows 2041 and 2043. A changed 2043
		 * value on the master event also restarts the schedulers.
		 */
		private int _MCApptReminderInterval = 300;
		private int _MCAutoSync = 1;
		private int _MCAutoSyncInterval = 180;

		private String _MCAppName = "MCApp";
		private int _MCSplashDuration = 500;
		private int _MCDefaultPageSize = 25;
		private String _MCTnCMessage = "";
		private String _MCTnCUrl = "";
		private String _MCTnCTitle = "";
		private int _MCAppointmentsActive = 1;
		private String _MCiPhoneConfTZ = "America/Chicago";
		
		/**
		 * Overwritten only when rows 2060, 2061 or 2062 carry a non-null value; otherwise these
		 * defaults stay.
		 */
		private int _MCAllowOffline = 3;
		private int _MCSleepModulo = 25;
		private int _MCSleepInterval = 0;

		/**
		 * Set by row 2063 or row 2064, depending on the device type, and left empty when the row
		 * for this device is absent.
		 */
		private String _MCOnlineFilters = "";
        private String _MCAlternateLink = "";
		private String _MCNotifications = "";
		private int _MCFwdSyncInterval = 180;
		/**
		 * The default 1 equals Login.Anonymous.AnonymousAllowed, so anonymous login counts as
		 * allowed until row 2026 says otherwise.
		 */
		private int _AnonymousLogin = 1;
		private String _MCApptDates = "";		//Conference MyAgenda date range.
		private int _SurveyStartOffset = 0; //Default 0.
		private int _SurveyEndOffset = 0; //Default 0.
		private String _MCTrackFilters = "";
		private String _MCTrackLayouts = "";
		private String _MCLayoutsNeedLogin = "";
		private String _MCAutoSync_MCObject = "";
		private int _SyncAsSynchronous = 0 ;
		private int _AdTimerdelay = 0 ;
		/**
		 * These three are public, unlike the rest. _urlDelimiter may end up null after Init, and
		 * GeturlDelimiter supplies a default in that case.
		 */
		public String _Appfooter = "";
		public String _urlDelimiter = "";
		public int _ColorCode =1; 
		private String _MCCleanUpScript = "";
		private int _hideAgendaSectionHeader = 1;
		
		/**
		 * The lock for every typed field. Being private, only this class can synchronize on it.
		 */
		private Object _syncobj = new Object();
		/**
		 * Selects the id and value columns. Init reads column 0 as the id and column 1 as the
		 * value, so this column order must stay.
		 */
		private String GLOBOBJSELECT = "SELECT cGlobalConfigID, cValue from globalconfig";
		/**
		 * INSERT OR REPLACE replaces a row that clashes on a unique key instead of failing, so
		 * repeating a call for the same key does not raise an error.
		 */
		private static final String SETCONFIGSQL = "INSERT OR REPLACE INTO GlobalConfig(cGlobalConfigId, cName, cValue) VALUES (?, ?, ?)";
		/**
		 * The event whose store Init read. SetGlobalConfig reuses it, and it holds the int default
		 * 0 until Init runs.
		 */
		private int eventId;
		
		/**
		 * Writes one row through the same raw-SQL path used for reads, binding id, name and value
		 * as strings in that order. For example, (2066, "MCDeviceType", "1") becomes the arguments
		 * "2066", "MCDeviceType", "1". The result is discarded and no typed field or map entry
		 * changes, so the new value shows only after the next Init.
		 */
		public void SetGlobalConfig(int id, String name, String value) {
            String[] whereargs = {Integer.toString(id), name, value };
			StoreMgr.FilterResultStore.GetRowsForRawSQL(SETCONFIGSQL, whereargs, eventId);
		}
		
		/**
		 * Like every typed getter here, this one reads its field under _syncobj. It therefore
		 * returns the value from either before or after an Init, never a value from partway
		 * through the table.
		 */
		public String GetMCiPhoneConfTZ() {
			synchronized (_syncobj) {			
				return _MCiPhoneConfTZ;
			}
		}

		public String GetMCDateFormat() {
			synchronized (_syncobj) {			
				return _MCDateFormat;
			}
		}
		
		public String GetTnCMessage() {
			synchronized (_syncobj) {			
				return _MCTnCMessage;
			}
		}

		public String GetTnCUrl() {
			synchronized (_syncobj) {			
				return _MCTnCUrl;
			}
		}

		public String GetTnCTitle() {
			synchronized (_syncobj) {			
				return _MCTnCTitle;
			}
		}

		/**
		 * Widens the stored int to long. The default is 500 until row 2046's neighbour, row... see
		 * Init; only Init assigns this field.
		 */
		public long GetMCSplashDuration() {
			synchronized (_syncobj) {			
				return _MCSplashDuration;
			}
		}

		public int GetMCDefaultPageSize() {
			synchronized (_syncobj) {			
				return _MCDefaultPageSize;
			}
		}

		public String GetMCAppName() {
			synchronized (_syncobj) {			
				return _MCAppName;
			}
		}

		public String GetMCTimeFormat() {
			synchronized (_syncobj) {			
				return _MCTimeFormat;
			}
		}
		
		/**
		 * Converts the stored int to a boolean: 0 gives false, and any other value, for example 1
		 * or 2, gives true.
		 */
		public boolean CopyApptToCal() {
			synchronized (_syncobj) {			
				return _MCCopyApptToCal==0?false:true;
			}
		}
		/**
		 * Same conversion as CopyApptToCal, applied to the value from row 2236, which defaults to
		 * 1 (true).
		 */
		public boolean hideAgendaSectionHeader(){
			
			synchronized(_syncobj){
				return _hideAgendaSectionHeader == 0 ? false : true;
			}
		}
		/**
		 * Only reads the flag: true when _MCApptReminder is nonzero. GetMCApptReminder returns the
		 * raw number.
		 */
		public boolean SetApptReminder() {
			synchronized (_syncobj) {			
				return _MCApptReminder==0?false:true;
			}
		}

		public int GetMCApptReminder() {
			synchronized (_syncobj) {			
				return _MCApptReminder;
			}
		}

		public int GetMCApptReminderInterval() {
			synchronized (_syncobj) {			
				return _MCApptReminderInterval;
			}
		}

		public int GetMCAutoSync() {
			synchronized (_syncobj) {			
				return _MCAutoSync;
			}
		}

		/**
		 * The only method that changes a typed field outside Init. A later Init overwrites it
		 * again if the table has a 2042 row.
		 */
		public void SetMCAutoSync(int val) {
			synchronized (_syncobj) {			
				_MCAutoSync = val;
			}
		}

		public int GetMCAutoSyncInterval() {
			synchronized (_syncobj) {			
				return _MCAutoSyncInterval;
			}
		}

		/**
		 * Returns the interval from row 2093, which defaults to 180.
		 */
		public int GetMCFSyncInterval() {
			synchronized (_syncobj) {			
				return _MCFwdSyncInterval;
			}
		}

		public int GetMCAllowOffline() {
			synchronized (_syncobj) {
				return _MCAllowOffline;
			}
		};

		public int GetMCSleepModulo() {
			synchronized (_syncobj) {
				return _MCSleepModulo;
			}
		};

		public int GetMCSleepInterval() {
			synchronized (_syncobj) {
				return _MCSleepInterval;
			}
		};

		public String GetMCOnlineFilters() {
			synchronized (_syncobj) {
				return _MCOnlineFilters;
			}
		};

		public String GetMCAlternateLink() {
			synchronized (_syncobj) {
				return _MCAlternateLink;
			}
		};

		public String GetMCNotifications() {
			synchronized (_syncobj) {
				return _MCNotifications;
			}
		};

		/**
		 * Unlike the typed getters, this does not take _syncobj. It looks up the raw text Init
		 * stored under the id's decimal string; for example, GetValue("2081") gives the footer
		 * text. An unknown key gives "" rather than null.
		 */
		public String GetValue(String A_String)
		{
			// this function returns the global config value stored for the key
    		String ret_val = "";
    		// Stored values are never null, because Init maps null to "" before putting them, so
    		// the cast result is always a string.
    		if(_globalconfig.containsKey(A_String))
    			ret_val = (String)_globalconfig.get(A_String);
			return ret_val;
		}

		public int GetAdTimervalue(){
			synchronized(_syncobj){
				return _AdTimerdelay;
			}
		}
		public int GetAnonymousLoginValue(){
			synchronized(_syncobj){
				return _AnonymousLogin;
			}
		}
		
		public String GetApptDates() {
			synchronized (_syncobj) {
				return _MCApptDates;
			}
		};
		
		public int GetSurveyStartOffset() {
			synchronized (_syncobj) {
				return _SurveyStartOffset;
			}
		};

		public int GetSurveyEndOffset() {
			synchronized (_syncobj) {
				return _SurveyEndOffset;
			}
		};

		public String GetMCTrackFilters() {
			synchronized (_syncobj) {
				return _MCTrackFilters;
			}
		};

		public String GetMCTrackLayouts() {
			synchronized (_syncobj) {
				return _MCTrackLayouts;
			}
		};

		public String GetMCLayoutsNeedLogin() {
			synchronized (_syncobj) {
				return _MCLayoutsNeedLogin;
			}
		};

		public String GetMCAutoSync_MCObject() {
			synchronized (_syncobj) {
				return _MCAutoSync_MCObject;
			}
		}
		
		public int GetMCSyncAsSynchronous(){
			synchronized (_syncobj){
				return _SyncAsSynchronous;
			}
		}
		
		public int GetColorcode(){
			synchronized(_syncobj){
				return _ColorCode;
			}
		}
		
		public String GetAppfooter(){
			synchronized(_syncobj){
				return _Appfooter;
			}
		}
		
		/**
		 * Returns the stored delimiter when it is non-empty. Otherwise it falls back to a fixed
		 * one-character default, since row 2104 is stored without null handling.
		 */
		public String GeturlDelimiter(){
			synchronized(_syncobj){
				return (_urlDelimiter != null && _urlDelimiter.length() > 0) ? _urlDelimiter : "\u00b1";
			}
		}
		
		public String GetMCCleanUpScripts() {
			synchronized (_syncobj) {
				return _MCCleanUpScript;
			}
		}
		
		/**
		 * Loads every globalconfig row for the event and applies it. In each record's DataList,
		 * index 0 holds the id and index 1 the value. A value Integer.parseInt cannot read throws
		 * NumberFormatException out of Init, leaving earlier rows applied and later ones unread.
		 * Init can run again; fields with no row in the new table keep whatever the previous call
		 * set.
		 */
		public void Init(int eventId) {
			// Stored before the query so that SetGlobalConfig, called at the end, writes to the
			// same event.
			this.eventId = eventId;
			DAOInstanceData instancedata = StoreMgr.FilterResultStore.GetRowsForRawSQL(GLOBOBJSELECT, null, eventId);
			// A null RecordList skips everything, including the device-type write below. An empty
			// list still reaches that write.
			if (instancedata.RecordList != null) {
				int globalconfigcount = instancedata.RecordList.size();
				// The loop and the final write both run under the lock. Calls made from inside,
				// such as resetSchedulers and the notification refresh, therefore run while other
				// threads' getters are blocked. Java monitors are reentrant, so getters called on
				// this same thread do not block.
				synchronized (_syncobj) {
					// Set only when a 2066 row is seen; the row's value itself is not used here.
					boolean devicetypeset = false;
					for (int i=0; i<globalconfigcount; i++) {
						DAOInstanceData ex_instancedata = (DAOInstanceData) instancedata.RecordList.elementAt(i);
						
						DAOPropertyData globconfigdata = (DAOPropertyData) ex_instancedata.DataList.elementAt(0);
						// Integer.parseInt throws on a null or non-numeric id as well as on a bad
						// value.
						int ConfigId = Integer.parseInt(globconfigdata.Value);
						DAOPropertyData configvaluedata = (DAOPropertyData) ex_instancedata.DataList.elementAt(1);
						String ConfigValue = configvaluedata.Value;
						// Example: a row ("2046", "50") sets _MCDefaultPageSize to 50, and after
						// the switch the map stores "50" under the key "2046".
						switch (ConfigId) {
						case 2026: 
							_AnonymousLogin = Integer.parseInt(ConfigValue);
							break;
						case 2037:
							_MCDateFormat = ConfigValue;
							break;
						case 2038:
							_MCTimeFormat = ConfigValue;
							break;
						case 2039: 
							_MCCopyApptToCal = Integer.parseInt(ConfigValue);
							break;
						case 2040: 
							_MCApptReminder = Integer.parseInt(ConfigValue);
							break;
						case 2041: 
							_MCApptReminderInterval = Integer.parseInt(ConfigValue);
							break;
						case 2042: 
							_MCAutoSync = Integer.parseInt(ConfigValue);
							break;
						case 2043:
							// Restarts the schedulers only when the interval actually changes and
							// this is the master event. For other events, or an unchanged value,
							// the field is just set. For example, going from 180 to 300 on the
							// master event assigns 300 and then calls resetSchedulers.
							int mcautosyncintervalpreviousValue = _MCAutoSyncInterval;
							int mcautosyncintervalNewValue = Integer.parseInt(ConfigValue);
							if((mcautosyncintervalpreviousValue!=mcautosyncintervalNewValue)&&(eventId==Application.getMasterEventId())){
								_MCAutoSyncInterval = mcautosyncintervalNewValue;
								// The field is assigned first, so anything on this thread that
								// reads it during the reset gets the new interval.
								Application.resetSchedulers();
								}
							else{
								_MCAutoSyncInterval = mcautosyncintervalNewValue;
								}
							break;
						case 2044: 
							_MCAppointmentsActive = Integer.parseInt(ConfigValue);
							break;
						case 2045:
							// Null becomes "" for each string setting that uses this pattern, so
							// those getters never return null.
							_MCTnCMessage = ConfigValue==null?"":ConfigValue;
							break;
						case 2046: 
							_MCDefaultPageSize = Integer.parseInt(ConfigValue);
							break;
						case 2047:
							_MCTnCTitle = ConfigValue==null?"":ConfigValue;
							break;
						case 2048:
							_MCTnCUrl = ConfigValue==null?"":ConfigValue;
							break;
						case 2049:
							_MCiPhoneConfTZ = ConfigValue==null?"":ConfigValue;
							break;
						case 2060: 
							// A null value leaves the default in place instead of reaching
							// parseInt.
							if (ConfigValue != null) _MCAllowOffline = Integer.parseInt(ConfigValue);
							break;
						case 2061: 
							if (ConfigValue != null) _MCSleepModulo = Integer.parseInt(ConfigValue);
							break;
						case 2062: 
							if (ConfigValue != null) _MCSleepInterval = Integer.parseInt(ConfigValue);
							break;
						case 2063:
							{
								// Inside the loop, the local int ConfigId hides the nested class
								// ConfigId, so the class is named through Constants here.
								int devtype = Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE);
								// Device type 2 equals Device.BB, and case 2064 tests for 1, which
								// equals Device.ADD. On any device at most one of the two rows
								// sets _MCOnlineFilters.
								if (devtype == 2)
									_MCOnlineFilters = ConfigValue;
							}
							break;
						case 2064:
							{
								int devtype = Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE);
								if (devtype == 1)
								{
									_MCOnlineFilters = ConfigValue;
								}
							}
							break;
						case 2066:
							// Only records that the row exists. After the loop, this flag decides
							// whether the current device type is written back.
							devicetypeset = true;
							break;
						case 2080:
							_MCNotifications = ConfigValue;
							// Runs the refresh only when a notification manager exists for this
							// event, after the new text is already stored.
							if(Application.getTheNM(eventId) != null)
								Application.getTheNM(eventId).refresh(eventId);
							break;
						case 2093:
							_MCFwdSyncInterval = Integer.parseInt(ConfigValue);
							break;
						case 2102:
							{
								int devtype = Application.getTheConfigMgr().getIntValue(Constants.ConfigId.CONFIG_ID_DEVICETYPE);
								// Only device type 1 takes the alternate link; on any other device
								// it stays as it was.
								if (devtype == 1)
								{
									_MCAlternateLink = ConfigValue;
								}
							}
							break;
						case 2106:
							//Conference Appointment Date Filter for MyAgenda.
							_MCApptDates = ConfigValue==null?"":ConfigValue;
							break;
						case 2111:
							//Survey Start Offset.
							_SurveyStartOffset = Integer.parseInt(ConfigValue);
							break;
						case 2112:	
							//Survey End Offset.
							_SurveyEndOffset = Integer.parseInt(ConfigValue);
							break;
						case 2121: 
							//List of tracks to be shown as filters
							_MCTrackFilters = ConfigValue==null?"":ConfigValue;
							break;
						case 2141:
							//List of layout IDs to be accessed via Track
							_MCTrackLayouts = ConfigValue==null?"":ConfigValue;
							break;
						case 2145:
							_MCLayoutsNeedLogin = ConfigValue==null?"":ConfigValue;
							break;
						case 2146: 
							_MCAutoSync_MCObject = ConfigValue==null?"":ConfigValue;
							break;
						// Guarded against null, unlike the parseInt cases for rows 2190, 2173 and
						// 2236.
						case 2138 :  if (ConfigValue != null) _SyncAsSynchronous = Integer.parseInt(ConfigValue);
							break;
						case 2190: 
							_AdTimerdelay = Integer.parseInt(ConfigValue);
							break;
						case 2173:
							_ColorCode = Integer.parseInt(ConfigValue);
							break;
						case 2081:
							_Appfooter = ConfigValue==null?"":ConfigValue;
							break;
						case 2104:
							// Stored as is, possibly null; GeturlDelimiter supplies the default.
							_urlDelimiter = ConfigValue;
							break;
						case 2184:
							//Conference Appointment CleanUp scripts
							_MCCleanUpScript = ConfigValue==null?"":ConfigValue;
							break;
						case 2236:
							_hideAgendaSectionHeader = Integer.parseInt(ConfigValue);
							break;
						// Ids with no case keep no typed field. Only the map write below retains
						// them, so GetValue is the one way to read them.
						default:		//No match so it might be a custom Global Config, store it in default case
							ConfigValue = ConfigValue==null?"":ConfigValue;
							break;
						}
						// Runs for every row, recognised or not, so GetValue returns raw text even
						// for ids that also have a typed field.
						_globalconfig.put(Integer.toString(ConfigId), ConfigValue==null?"":ConfigValue);
					}
					
					// Runs even when the table was empty, so a fresh store gains a 2066 row
					// holding this device's type, and the next Init then skips this write. The
					// loop's local ConfigId is out of scope here, so ConfigId again means the
					// nested class.
					if (!devicetypeset) {
						//cGlobalConfigID:	2066, cName:	MCDeviceType
						//Save the current devicetype as the global Config.
						this.SetGlobalConfig(2066, "MCDeviceType", Integer.toString(Application.getTheConfigMgr().getIntValue(ConfigId.CONFIG_ID_DEVICETYPE)));
					}
				}
			}
		}//end method init(eventId)
	}


    /**
     * Command strings, compared as text. The int codes in SearchType share some names; for
     * example, Global is "freeglobal" here and 2 there.
     */
    public class SearchCmd {
        public static final String Free = "free";
        public static final String FreeWithTag = "freewithtag";
        public static final String Global = "freeglobal";
        public static final String Structured = "structured";
    }
    
    /**
     * None is 0, and the four search modes run from 1 to 4 with no gaps.
     */
    public class SearchType {
    	public static final int None = 0;
        public static final int Free = 1;
        public static final int Global = 2;
        public static final int FreeWithTag = 3; 
        public static final int Structured = 4; 
    }

    /**
     * The trailing comments match the constant names; values are 1 and 2.
     */
    public class ListType {
    	public static final int SIMPLE = 1; // Simple
    	public static final int STYLE_LIST = 2; // Style List 
    }

    public class MenuStyle {
    	public static final int HORIZONTAL = 1;
    	public static final int VERTICAL = 2;
    	public static final int GRID = 3;
    	public static final int CONTEXT = 4;
    }
	    
	/**
	 * Usage codes 1 to 5. Login-related kinds come first, with INVISIBLE last.
	 */
	public class PropertyUsageType {
		public static final int USERNAME = 1;
		public static final int PASSWORD = 2;
		public static final int EXTERNAL_USERNAME = 3;
		public static final int EXTERNAL_PASSWORD = 4;
		public static final int INVISIBLE = 5;
	}
		
	/**
	 * Default is 3, not 1, and All is 1. The six codes are distinct but not in the order they are
	 * declared.
	 */
	public class ADT_CONTEXT {
        public static final int Default = 3;
		public static final int All = 1;
		public static final int Changed = 2;
		public static final int None = 4;
		public static final int MultiselectDefault = 5;
		public static final int FilterActionDefault = 6;
	};

	/**
	 * ROOT is 0, and the other panel kinds follow from 1 to 3.
	 */
	public class PANELTYPE {
        public static final int ROOT = 0;
		public static final int BODY = 1;
		public static final int ACTION = 2;
		public static final int ADS = 3;
	};
	
	/**
	 * GlobalConfig.Init compares the configured device type with 1 and 2, the same numbers as ADD
	 * and BB.
	 */
	public class Device {
		public static final int ADD =  1;
		public static final int BB = 2;
	}
    
    /**
     * Database engine codes 1 and 2.
     */
    public class Database {
    	public static final int Sqlite = 1;
    	public static final int Ultralite = 2;
    }
    
    /**
     * Each keypad layout code is a 32-bit value compared as is; the trailing comment gives its
     * button count.
     */
    public class BBMis {
    	public class Keypad {
            public final static int HW_LAYOUT_TOUCHSCREEN_12 = 0x54533132; // 12 button
            public final static int HW_LAYOUT_TOUCHSCREEN_24 = 0x54533234; // 24 button
    		public final static int HW_LAYOUT_TOUCHSCREEN_29 = 0x54533239; // 29 button
    	}
    }

	/**
	 * Negative result codes. GENERALERROR (-1) equals ErrorCodes.GENERAL_ERROR. The validation
	 * failures run from -1001 to -1010, and -1009 is not defined.
	 */
	public static class PropertyFailure
	{
		public static final int GENERALERROR = -1;
		public static final int MANDATORYPROPERTYFAILURE = -1001;
		public static final int UNIQUEPROPERTYFAILURE = -1002;
		public static final int PATTERNPROPERTYFAILURE = -1003;
		public static final int PROPERTYSIZEFAILURE = -1004;
		public static final int FORMATPROPERTYFAILURE = -1005;
		public static final int OUTOFRANGEPROPERTYFAILURE = -1006;
		public static final int OUTOFENUMPROPERTYFAILURE = -1007;
		public static final int PASSWORDMISMATCHFAILURE = -1008;
		public static final int INSTANCEDATAINVALID = -1010;
	}
	
    /**
     * The constraint codes skip 2: range is 1, enum is 3 and dimension is 4.
     */
    public class ConstraintType {
    	public static final int CT_INTRANGE = 1;
    	public static final int CT_ENUM = 3;
    	public static final int CT_DIMENSION = 4;
    }
    
    /**
     * Values rise with the level from None (0) to Authenticated (3), so a numeric comparison
     * orders them.
     */
    public class SecurityLevel {
    	public static final int None = 0;
    	public static final int Anonymous = 1;
    	public static final int Identified = 2;
    	public static final int Authenticated = 3;
    }
    
	/**
	 * Component codes 1 and 2.
	 */
	public class COMPONENT {
		public static final int CAMERA = 1;
		public static final int SETTINGS = 2;
	}
	
	/**
	 * RESETCACHE, ENDTASK and SET share their names with the labels in Text, which hold the
	 * display strings for the same three entries.
	 */
	public class IdNumber {
		public static final int RESETCACHE = 1;
		public static final int ENDTASK = 2;
		public static final int SET = 3;
	}

	/**
	 * Not in declaration order: USER is 3 and CUSTOMACTION is 4. The codes from 6 to 10 all carry
	 * the SCHEMACHECK prefix.
	 */
	public class SyncKey {
		public static final int FIRSTLAUNCH = 1;
		public static final int EVERYLAUNCH = 2;
		public static final int CUSTOMACTION = 4;
		public static final int USER = 3;
		public static final int SYNC_CHECK_AUTO = 5;
		public static final int SCHEMACHECK_LAUNCH = 6;
		public static final int SCHEMACHECK_AUTO = 7;
		public static final int SCHEMACHECK_USER = 8;
		public static final int SCHEMACHECK_EVENT = 9;
		public static final int SCHEMACHECK_CUSTOMACTION = 10;
		public static final int KEY_DATASYNC_SETUPEVENT = 11;
	}

	public class COLOR {
		public static final int QUICKSEARCHLABEL = 0xffffff;
		public static final int QUICKSEARCHLABELALT = 0xd3d3d3;
	}

	
	/**
	 * Fixed display strings. RESETCACHE, ENDTASK and SET pair by name with the ids in IdNumber.
	 */
	public static class Text {
		public static final String RESETCACHE = "Reset cache";
		public static final String ENDTASK = "End Application";
		public static final String SET = "Set";
		public static final String WELCOME_MESSAGE = "Please wait while the application loads...";
	}

	
	/**
	 * Dialog ids. 3 and 5 are unused, and TIME_DIALOG_ID is 0.
	 */
	public static class Dialog {
		public static final int TIME_DIALOG_ID = 0;
		public static final int DATE_DIALOG_ID = 1;
		public static final int PROGRESS = 2;
		public static final int OKCANCEL = 4;
		public static final int OK = 6;
		public static final int CONTINUECANCEL = 7;
	}
	
	/**
	 * Fixed widths; the code attaches no unit to them.
	 */
	public static class AppDimension {
		public static final int SyncIconWidth = 20;
		public static final int LogoWidth = 300;
		public static final int LytTitleWidth = 335;
		public static final int NotifyWidth = 25;
	}
	
	/**
	 * Mutable static starting at 0, so one width is shared by every reader in the process until
	 * something assigns it.
	 */
	public static class AdDimension {
		public static int AdWidth = 0;
	}
	
	/**
	 * Fractions of a width. The nested Login fractions sum exactly to 1.0 (0.9 + 0.05 + 0.05).
	 */
	public static class ColumnWidths {
		public static final double Column1 = 0.35d; 
		public static final double Column2 = 0.63d;
		public static final double Column3 = 0.2d;
		public static final double Column4 = 0.73d;
		public static final double Column5 = 0.25d;
		
		public static class Login {
			public static final double Column1 = 0.9d;
			public static final double Column2 = 0.05d;
			public static final double Column3 = 0.05d;
		}
	}
	
	/**
	 * Mutable static with a starting value of 2, shared by every reader.
	 */
	public static class Screens {
		public static int screenCount = 2;
	}
	
	/**
	 * Alignment strings. The fields are not final, so an assignment anywhere changes the value for
	 * every reader.
	 */
	public static class Alignment {
		public static String LEFT = "left";
		public static String CENTER = "center";
		public static String RIGHT = "right";
		public static String TOP = "top";
		public static String BOTTOM = "bottom";
	}
	
	//	Will be used in computing padding
	public static class Padding {
		public final static  int Left = 0;
		public final static  int Right = 1;
		public final static  int Top = 0;
		public final static  int Bottom = 0;
	}
	
	/**
	 * The codes 0 to 2 for anonymous login. GlobalConfig's _AnonymousLogin starts at 1,
	 * AnonymousAllowed, until row 2026 is read.
	 */
	public static class Login {
		
		public static class Anonymous {
			public static final int AnonymousNotAllowed = 0;
			public static final int AnonymousAllowed = 1;
			public static final int AnonymousAuto = 2;
		}
		
	}
	
	/**
	 * Negative error codes. GENERAL_ERROR has the same value, -1, as PropertyFailure.GENERALERROR.
	 */
	public static class ErrorCodes {
		public static final int SESSION_EXPIRED = -101;
		public static final int GENERAL_ERROR = -1;
		public static final int INVALIDLOGINDETAILS = -104;
	}
	
    /**
     * Short date labels. NOON is a text label used in place of a time value.
     */
    public static class DateConstants {
        public static final String NOON = "Noon";
        /**
         * Index 0 is "Jan", so a zero-based month number picks its label directly; for example, 11
         * gives "Dec".
         */
        public static final String[] MONTHS = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        /**
         * Index 0 is empty, so 1 to 7 give "Sun" to "Sat", matching the numbering of
         * java.util.Calendar.DAY_OF_WEEK.
         */
        public static final String[] DAYSOFWEEK = new String[] { "", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" }; 
    
    }

    /**
     * Positive action type codes from 1 to 14, a separate series from the negative ids in
     * PredefAction.
     */
    public class PredefActionType {
        public static final int Load = 1;
        public static final int Delete = 2;
        public static final int Save = 3;
        public static final int New = 4;
        public static final int Cancel = 5;
        public static final int Search = 6;
        public static final int Previous = 7;
        public static final int Next = 8;
        public static final int Set = 9;
        public static final int ModalRet = 10;
        public static final int ModalClose = 11;
        public static final int CustomAction = 12;
        public static final int Back = 13;
        public static final int AddRecord = 14;
    }
   
    /**
     * Node kinds 1 to 8 for rendering nodes.
     */
    public class NodeType {
    	public static final int Group = 1;
		public static final int TextPropValue = 2;
		public static final int TextPropName = 3;
		public static final int TextStatic = 4;
		public static final int ImagePropValue = 5;
		public static final int ImageStatic = 6;
		public static final int Action = 7;
		public static final int ColorBand = 8;
    }
    
    /**
     * Short keys for node attributes. The keys must stay distinct from one another; Type's "TP" is
     * the same string as CompositeData.CD_TITLE_PROP.
     */
    public class NodeKey {
    	public static final String Node = "ND";
    	public static final String Type = "TP";
    	public static final String Attribute = "AT";
		public static final String ID = "ID";
		public static final String Padding = "PD";
		public static final String Visible = "VI";
		public static final String HorizontalAlignment = "HA";
		public static final String VerticalAlignment = "VA";
		public static final String HeightPixels = "HX";
		public static final String HeightPercent = "HP";
		public static final String WidthPixels = "WX";
		public static final String WidthPercent = "WP";
		public static final String FontSize = "FS";
		public static final String Bold = "BL";
		public static final String Italic = "IT";
		public static final String Underline = "UL";
		public static final String Foreground = "FG";
		public static final String Background = "BG";
		public static final String AltForeground = "AFG";
		public static final String AltBackground = "ABG";
	    
		public static final String HTML_String = "HTML";
		
		public static final String Value = "VL";			// Render the value of a "specific property" within composite context
		public static final String Expression = "EX";
		public static final String Orientation = "OR";
		public static final String Color = "CL";

		public static final String DefaultStyle = "DF";
		public static final String MaxHeightLines = "HLMx";
		public static final String MinHeightLines = "HLMn";

		/**
		 * Padding side names as full upper-case words, unlike the two- and three-letter keys
		 * around them.
		 */
		public class PaddingKeys {
			public final static String Left = 	"LEFT";
			public final static String Right =	"RIGHT";
			public final static String Top = 	"TOP";
			public final static String Bottom = "BOTTOM";
		}
		
		public final static String Operator = "OP";			// For supporting conditions
		public final static String LeftOperand = "LO";
		public final static String RightOperand = "RO";
    }
 
    /**
     * Comparison operators 1 to 6, used with the Operator, LeftOperand and RightOperand keys
     * above.
     */
    public class NodeOperators {
    	public static final int Equals = 1;
    	public static final int NotEquals = 2;
    	public static final int GreaterThan = 3;
    	public static final int LessThan = 4;
    	public static final int GreaterThanEquals = 5;
    	public static final int LessThanEquals = 6;
    }

    /**
     * Option names for composites, compared as exact, case-sensitive strings. Most are spelled out
     * in full, but some are short codes such as "CND", "IL", "DFO" and "TP".
     */
    public class CompositeData {
    	public static final String CD_LIST_EVENT_DATA = "ListEventData";
    	public static final String CD_SHOWPROGRESS = "ShowProgress";
    	public static final String CD_MENU_COLORSCHEME = "MenuColorScheme";
    	public static final String CD_LISTMULTISELECT = "MultiSelect";
    	public static final String CD_CONDITIONS_JSON = "CND";
    	public static final String CD_FILTERACTION_METHOD = "FilterActionMethod"; 
    	public static final String CD_SHOWIFP = "ShowIFP";
    	public static final String CD_AUTOREFRESH = "AutoRefresh";
		public static final String CD_USECTXINFILTER = "UseCtxInFilter";
		public static final String CD_SHOW_CHANGEPWD = "ShowChangePwd";
		public static final String CD_RESETPASSWORD = "ResetPassword";
    	public static final String CD_LABELWIDTHFACTOR = "LabelWidthFactor"; 
    	public static final String CD_PAGESIZE = "PageSize";
    	public static final String CD_INSTANT_SEARCHFILTER = "InstantSearchFilter";
    	public static final String CD_SHOWHEADERSCROLLED = "ShowHeaderScrolled";
    	public static final String CD_SHOWHEADER = "ShowHeader";
    	public static final String CD_FLOORPLANSEARCHFILTER = "FloorplanSearchFilter";
    	public static final String CD_FLOORPLANRESOLVERFILTER  = "FloorplanResolverFilter";
    	public static final String CD_FLOORPLANBOOTHRESOLVERFILTER = "FloorplanBoothResolverFilter";
    	public static final String CD_FLOORPLANPROPERTY = "FloorplanProperty";
    	public static final String CD_FLOORPLANPATHFILTER = "FloorplanPathFilter";
    	public static final String CD_HEADERSCROLLFILTER = "HeaderScrollFilter";
    	public static final String CD_BASESIZE = "BaseSize";
    	public static final String CD_SEARCHCMD = "SearchCmd";
    	public static final String CD_FONTSIZE = "FontSize";
    	public static final String CD_DATEWITHPREVNEXT = "DateWithPrevNext";
    	public static final String CD_ACTION_ALIGN = "ActionAlign";
    	public static final String CD_INDEXIDORDINAL = "IndexIdOrdinal";
		public static final String CD_COUNTSQLFILTER = "CountSQLFilter";
		public static final String CD_FORMATSEARCHSTRING = "FormatSearchString";
		public static final String CD_ALTFILTER = "AltFilter";
		public static final String CD_NEVER_DIRTY = "NeverDirty";
		public static final String CD_SHOWBADGEINLIST = "ShowBadgeInList";
		public static final String CD_NOINSTANCE = "NotTiedToInstance";
		public static final String CD_MCLIST_FILTER_OPTION = "McAgendaListFilterOption";
    	public static final String CD_USE_CTX_TZ = "UseCtxTZ";
		public static final String CD_MCALTERNATELINK = "MCAlternateLink";
		public static final String CD_ALTFILTER2 = "AltFilter2";
		public static final String CD_BUTTONWIDTH = "ButtonWidth";
		public final static String CD_HEADER_ICON = "HeaderIcon";
		public final static String CD_LAYOUT_TITLE = "LayoutTitle";
		public final static String CD_USEGFM = "useGfm";
		public final static String CD_TITLE_PROPS = "TitleProps";
		public final static String CD_TITLE_PROP = "TP";
		public final static String CD_TITLE_IMAGE_PROP = "TIP";
		public final static String CD_SCAN_TYPE = "ScanType";
		public final static String CD_USE_FIRST_FIELD_STYLE = "UFFS";
		public final static String CD_USE_FIELD_SECTIONS = "UFS";
		public final static String CD_COMPOSITE_TITLE = "CompositeTitle";
		public static final String CD_RENDERLABELVALUEINLINE = "RenderLabelValueInLine";
		public static final String CD_INDEXED_LIST = "IL";
		public static final String CD_INDEXED_LIST_ID = "IL_ID";
		public static final String CD_FREESEARCH = "FreeSearch";
		public static final String CD_LIST_FAST_SCROLL = "ListFastScroll";
		public static final String CD_DEFAULT_TO_FIRST_OPTION = "DFO";
		public static final String CD_PROP_COLORS = "PropColors";
		public static final String CD_USE_SCROLLVIEW_FOR_HEADER = "UseScrollViewHeader";
		public static final String CD_SEARCH_HINT = "SearchHint";
    }

    /**
     * Composite kind codes. INVALID is -1, and 10, 11, 17, 23 and 24 are not defined.
     */
    public class CompositeType {
    	public static final int INVALID = -1;
    	public static final int TABLEVIEW = 1;
		public static final int FORMVIEW = 2;
		public static final int ITEMVIEW = 3;
		public static final int MENU = 4;
		public static final int LOGIN = 5;
		public static final int SEARCHVIEW = 6;
		public static final int HTMLVIEW = 7;
		public static final int REPORT = 8;
		public static final int GOTOVIEW = 9;
		public static final int LAYOUTMGR = 12;
		public static final int CATEGORYVIEW = 13;
		public static final int LISTVIEW = 14;
		public static final int CUSTOMWIZ = 15;
		public static final int POLL = 16;
		public static final int AD = 18;
		public static final int NOTIFICATION = 19;
		public static final int TAGCLOUD = 20;
		public static final int NWHEADER = 21;
		public static final int BREADCRUMBS = 22;
		public static final int CUSTOM = 25;
    }
    
    
    /**
     * Each value is a distinct power of two, so styles combine into one int bitmask. For example,
     * AllowCreate | AllowEdit is 8 + 16 = 24, and (style & AllowEdit) != 0 tests a single flag.
     */
    public class Style {
    	public static final int Admin = 1;
		public static final int User = 2;
    	public static final int ReadOnly = 4;
		public static final int AllowCreate = 8;    	
		public static final int AllowEdit = 16;        	
		public static final int AllowDelete = 32;       	    	
		public static final int AllowClone = 1024;      
		public static final int AllowNavigate = 64;    
		public static final int ShowAll = 512;          
		public static final int FlowLayout = 128;       
		public static final int Print = 256;            
		public static final int LeftPaneHorizontal = 2048;
    }

    public class ActionsUi {
    	/**
    	 * Fixed at 2 predefined action buttons.
    	 */
    	public static final int MAX_PREDEF_ACTIONS_BUTTONS = 2;
    }
    
    /**
     * Schema record kinds 1 to 3, matching the values a PROPID_MC_SCHEMA_TYPE property can hold
     * only if the store uses the same numbers.
     */
    public class MCSchemaType {
    	public static final int MCSCHEMATYPE_SCHEMA = 1;
    	public static final int MCSCHEMATYPE_MCSYNCOBJECT = 2;
    	public static final int MCSCHEMATYPE_DATA = 3;
    }
    
    /**
     * CONFIG_ID_DEVICETYPE (7) is the id GlobalConfig.Init reads through the config manager to
     * choose between rows 2063, 2064 and 2102, and to write back row 2066.
     */
    public static class ConfigId {
    	public static final int CONFIG_ID_SESSION_LOGGEDIN = 15;
    	public static final int CONFIG_ID_LOGIN_DATA = 5;
    	public static final int CONFIG_ID_HOME_LAYOUT_ID = 6;
    	public static final int CONFIG_ID_ATTENDEETYPE = 10;
    	public static final int CONFIG_ID_OFFLINE_MODE = 11;
    	public static final int CONFIG_ID_SESSION_USERID = 4;
    	public static final int CONFIG_ID_SESSION_TOKEN = 3;
    	public static final int CONFIG_ID_APP_LAUNCHED = 2;
		public static final int CONFIG_ID_DB_VERSION = 101;
		public static final int CONFIG_ID_DBTYPE = 8;
    	public static final int CONFIG_ID_DEVICETYPE = 7;
    	public static final int CONFIG_ID_BEE_APP_ID = 1002;
    	public static final int CONFIG_ID_BEE_CUSTOMER_ID = 1001;
    	public static final int CONFIG_ID_BEE_MASTER_EVENT_ID = 1003;
    	public static final int CONFIG_ID_BEE_SELECTED_EVENT_ID = 1004;
    	public static final int CONFIG_ID_BEE_MASTER_USERID = 1006;
    	public static final int CONFIG_ID_BEE_MASTER_TOKEN = 1005;  
    	public static final int CONFIG_ID_TERMSNCONDITION = 9;
    	
    	/**
    	 * Attendee types are held as strings "11" to "13", so they are compared as text, not
    	 * parsed.
    	 */
    	public static class Config_Attendeetype
    	{
    		public static final String Anonymous = "12";
    		public static final String NormalLogin = "11";
    		public static final String RegisteredLogin = "13";
    	}
    }
    
	/**
	 * A single confirmation kind, with the value 2.
	 */
	public class ConfirmationFor {
		public static final int ACTION_UNSAVED_CONFIRMATION = 2;
	}
    
	/**
	 * Confirmation modes. 4 is not defined.
	 */
	public class ConfirmationMode {
		public static final int SAVE = 1;
		public static final int DELETE = 2;
		public static final int YESNO = 3;
		public static final int ACCEPTCANCEL = 5;
    }

	/**
	 * OK is 0, so a zero response means confirm.
	 */
	public class ConfirmationResponse {
		public static final int OK = 0;
		public static final int CANCEL = 1;
		public static final int CLOSE = 2;
    }

	/**
	 * Layout kinds: Home is 1 and Login is 2.
	 */
	public class LayoutType {
		public static final int Home = 1;
		public static final int Login = 2;
	}
	
	/**
	 * Conference state for one event, filled by Init from the Conference row whose id equals the
	 * event id. Each getter reads its field under _syncobj. Before Init, they return -1, "" and
	 * false.
	 */
	public class ConferenceMgr {
		private String _LiveEnd = "";
		private int _AppStatus = -1;
		private Object _syncobj = new Object();
		private int eventId = -1;
		private boolean _isSponsorOnTop = false;
		
		/**
		 * Init reads State, LiveEnd and IsSponsorOnTop as columns 0, 1 and 2, so this column order
		 * must stay.
		 */
		private String CONFERENCEJSELECT = "SELECT State, LiveEnd, IsSponsorOnTop from Conference where id = ?";
		
		public String GetLiveEnd() {
			synchronized (_syncobj) {			
				return _LiveEnd;
			}
		}
		public int GetAppStatus() {
			synchronized (_syncobj) {
				return _AppStatus;
			}
		}
		public boolean GetSponsorOnTop() {
			synchronized (_syncobj) {
				return _isSponsorOnTop;
			}
		}

		/**
		 * Looks up the Conference row for the event, binding the id as a string, and applies its
		 * first row. When no row exists, it falls back to fixed values.
		 */
		public void Init(int eventId) {
			this.eventId = eventId;
			String[] whereargs = { Integer.toString(this.eventId) };
			DAOInstanceData instancedata = StoreMgr.FilterResultStore.GetRowsForRawSQL(CONFERENCEJSELECT, whereargs, this.eventId);
			// Both a null list and an empty one fall through to the else branch.
			if (instancedata.RecordList != null && instancedata.RecordList.size() > 0)
			{
				synchronized (_syncobj) {			
					DAOInstanceData ex_instancedata = (DAOInstanceData) instancedata.RecordList.elementAt(0);	//only the first row is used
					
					DAOPropertyData configvaluedata = (DAOPropertyData) ex_instancedata.DataList.elementAt(0);
					// A null column leaves the field as it was, which on a first call is the
					// initialiser default (-1, "" or false).
					if (configvaluedata.Value != null) {
						_AppStatus = Integer.parseInt(configvaluedata.Value);
					}
					configvaluedata = (DAOPropertyData) ex_instancedata.DataList.elementAt(1);
					if (configvaluedata.Value != null) {
						_LiveEnd = configvaluedata.Value;
					}
					configvaluedata = (DAOPropertyData) ex_instancedata.DataList.elementAt(2);
					if (configvaluedata.Value != null) {
						// Only the exact string "1" gives true; "true" or "01" give false.
						_isSponsorOnTop = configvaluedata.Value.equals("1") ? true : false;
					}
				}
			}
			else
			{
				synchronized (_syncobj) {			
					//No conference row: default status and an end time shortly after now
					_AppStatus = 1;
					// Wraps the current time plus 1000000 in "/Date(...)/". For example, if
					// getCurrenTimeinUTC returned 5000, _LiveEnd would become "/Date(1005000)/".
					// _isSponsorOnTop is not touched on this path.
					_LiveEnd = "/Date(" + Long.toString(Application.getCurrenTimeinUTC() + 1000000L) + ")/";
				}
			}
		}
	}

    /**
     * Display styles 1 to 3 for actions. Hidden is 3.
     */
    public class ActionStyle {
    	public static final int Button = 1;
    	public static final int Link = 2;
    	public static final int Hidden = 3;
    }
    
    /**
     * TopAndBottom is 3, equal to Top | Bottom (1 | 2).
     */
    public class ActionDisplayLocation {
    	public static final int Top = 1;
    	public static final int Bottom = 2;
    	public static final int TopAndBottom = 3;
    }
    
    /**
     * Filter ids, mostly in the 12000000 range, with FID_IS_CAMERA_ON at 10325.
     */
    public class Filter {
    	public static final int FID_BEE_FLOORPLAN = 12003505;
    	public static final int FID_GETLICENSEFEATURE = 12003547; // Filter Id for api which has the activation info
    	public static final int FID_BEE_MC_EVENT_NEEDS_LOGIN = 12002326;
    	public static final int FID_IS_CAMERA_ON = 10325;
    	public static final int FID_BEE_MC_GET_ENABLED_EVENTS= 12003885;
    	public static final int FID_BEE_MC_EVENT_ATTRIBUTES = 12002396;
    	public static final int FID_MOBILE_CLIENT_NOTIFICATIONS = 12000886;
        public static final int FID_CHECK_SUBSCRIPTION_STATUS = 12001332;
    }

	/**
	 * Poll option codes. VoteType and SelectionType both use 1 for Single and 2 for Multiple.
	 */
	public class Poll {
		public class VoteType {
			public static final int Single = 1;
			public static final int Multiple = 2;
		}
		
		public class PollType {
			public static final int Poll = 1;
			public static final int SessionFeedback = 2;
			public static final int SpeakerFeedback = 3;
			public static final int ConferenceFeedback = 4;
			public static final int Trivia = 5;
		}
		
		public class DisplayStyle {
	    	public static final int Radio = 1;
	    	public static final int DropDown = 2;
		}
				
		public class SelectionType {
	    	public static final int Single = 1;
	    	public static final int Multiple = 2;
		}
		
		public class ResultType {
	    	public static final int PostCompletion = 1;
	    	public static final int Dynamic = 2;
		}

		public class QuestionType {
	    	public static final int Regular = 1;
	    	public static final int Comment = 2;
	    	public static final int CommentOnly = 3;
		}
	}

	/**
	 * Store size limits: 25 for layouts, 10 for ads and 50 for images.
	 */
	public class StoreLimit {
		public static final int Layout = 25;
		public static final int Advt = 10;
		public static final int Image = 50;
	}
    
	/**
	 * Property ids. Most are ints, but PROPID_OFFLINEDOCUMENT_URL is a String, so it is compared
	 * as text.
	 */
	public class Property {

		public class Appointment {
			public static final int PROPID_APPOINTMENT_START_DATE_TIME = 1005712;
			public static final int PROPID_APPOINTMENT_END_DATE_TIME = 1005713;
			public static final int PROPID_APPOINTMENT_LOCATION = 1005705;
			public static final int PROPID_APPOINTMENT_SUBJECT = 1005706;
			public static final int PROPID_APPOINTMENT_STATUS = 1005709;
			public static final int PROPID_APPOINTMENT_COMMENTS = 1005707;
			public static final int PROPID_APPOINTMENT_DUMMY = 1005724;
		}
	
		public static final int PROPID_MODIFIEDAT = 1200007205;
		public static final int PROPID_INSTANCEID = 1200007207;
		
		public static final int PROPID_OBJECTID = 	1200007203;
		public static final int PROPID_PROVIDER_RATE_APPLE_PRODUCT_ID = 1005405;
public static final int PROPID_PROVIDER_RATE_PRICE_STRING = 1005408;
public static final int PROPID_PROVIDER_RATE_DESCRIPTION = 1005407;
public static final int PROPID_PROVIDER_RATE_NAME = 1005406;
public static final int PROPID_PROVIDER_RATE_DAYS = 1005402;
public static final int PROPID_PROVIDER_RATE_PRICE = 1005403;

	public static final int PROP_USERID = 3104;

		public static final int PROPID_GROUPID = 501;
		
		public static final int PROPID_ATTENDEE_CONFERENCE = 2300700;
		public static final int PROPID_ATTENDEE_SCHEDULE_OVERLAP = 2300704;
		
    	public static final int PROPID_CONF_REG_EVENT = 2300304;
    	
    	public static final int PROPID_CONF_REG_CODE_DUMMY = 2300305;
    	
    	public static final int PROPID_CONF_REGISTRATION_DEVICE_IMEI = 2300306;
		
		public static final int PROPID_CALENDAREVENT_EVENTOBJECTTYPE = 1200004204;
		
		public static final int PROPID_CONFERENCE_EVENT_START_DATETIME = 2300232;
		
		public static final int PROPID_CONF_EVENT_ENDDATE = 2300209;

		public static final int PROPID_CONF_MESSAGE_RCPTLIST = 2300510;

		public static final int PROPID_CONF_ID = 2300101;

		public static final int PROPID_ATTENDEE_EMAIL = 2300006;
		
		public static final int PROPID_CONF_MESSAGE_TEXT = 2300505;

		public static final int PROPID_CONF_MESSAGE_SUBJECT = 2300504;

		public static final int PROPID_PROVIDER_ID = 1002301;

		public static final int PROPID_CONF_TRACK_NAME = 2301102;

		public static final int PROPID_CONFEX_PAPER_ABSTRACT = 1200011012;

		public static final int PROPID_CAMERA_IMAGE_NAME = 1003904;
		public static final int PROPID_CAMERA_NAME = 1003902;
		public static final int PROPID_CAMERA_ID = 1003901;

		public static final int PROPID_CONFERENCE_EVENT_COLORCODE = 2301233;

		public static final int PROPID_CONFERENCE_EVENT_HSCROLL_DATEID = 2300957;

		public static final int PROPID_DUMMY_ID = 2001801;
		public static final int PROPID_DUMMY_IS_INSTANT_ON = 2001825;
		
		public static final int PROPID_ATTENDEE_ALIAS = 2300014;
		
		public static final int PROPID_MENUITEM_NAME = 3002;

		public static final int PROPID_MENU_ITEM_KEY = 3011;

		public static final int PROPID_CONDITIONSET_ID = 2101;
		public static final int PROPID_CONDITIONSET_CONDITION = 2106;

		/**
		 * Held as a string, unlike its neighbours, so it cannot be used where an int id is
		 * expected without parsing.
		 */
		public static final String PROPID_OFFLINEDOCUMENT_URL = "1200020102";

		public static final int PROPID_MC_SCHEMA_ID = 1200015901;  
		public static final int PROPID_MC_SCHEMA_VERSION = 1200015902; 
		public static final int PROPID_MC_SCHEMA_TYPE = 1200015903;
		public static final int PROPID_MC_SCHEMA_SCRIPT = 1200015904;
		public static final int PROPID_MC_SCHEMA_OBJECT_TYPE = 1200015905;
	}
}

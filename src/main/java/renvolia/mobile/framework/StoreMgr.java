/*
 * Routes every per-event lookup to one of two StoreGroup instances: the master group, or the
 * single event group that is currently loaded. The owning group is picked by comparing the event
 * id with the master id first and then with the loaded event's id; unknown ids give null. The
 * nested static classes each reach one named sub-store through devStore.Get(name) and keep their
 * values as strings, encoding bytes or JSON on the way in and decoding on the way out. init() must
 * run before any master lookup, because the getters and LayoutStore dereference _masterStoreGroup
 * without a null check.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDStore;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.serialization.JSONSerializer;
import renvolia.mobile.framework.ui.Layout;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class StoreMgr
{
	/**
	 * Set once by init(); every getter dereferences it directly when given the master id, so it
	 * must be non-null by then.
	 */
	static StoreGroup _masterStoreGroup = null;//master
	/**
	 * Holds at most one event group at a time; initEventStore replaces it and ResetEventStore
	 * clears it, leaving null when no event is loaded.
	 */
	static StoreGroup _eventStoreGroup = null;	//Event
	
	/**
	 * Unlike initEventStore, any exception from building the master group propagates to the
	 * caller.
	 */
	public static void init() throws Exception
	{
		_masterStoreGroup = new StoreGroup(Application.getMasterEventId());
		_masterStoreGroup.init(Application.getMasterEventId());
	}
	/**
	 * Exceptions are printed and swallowed; if StoreGroup.init throws after construction, the
	 * field still refers to the newly built group.
	 */
	public static void initEventStore(int eventId)
	{
		try{
			_eventStoreGroup = new StoreGroup(eventId);
			_eventStoreGroup.init(eventId);
			
		}catch(Exception e){
			e.printStackTrace();
			
		}
	}
	/**
	 * Acts only when the given id is the loaded event; otherwise nothing is cleared and the device
	 * factory is not called.
	 */
	public static void ResetEventStore(int eventId)
	{
		if(_eventStoreGroup != null && _eventStoreGroup._eventId == eventId)
		{
			_eventStoreGroup = null;
			Application.getTheApp().GetDeviceFactory().ResetEventStore(eventId);
			return;
		}
	}
	/**
	 * The master id is tested first, so it wins even if an event group were loaded under the same
	 * id; the getters below use the same two-step lookup and also return null for any other id.
	 */
	public static IDevStore getDevStore(int eventId)
	{
		if(eventId==Application.getMasterEventId()){
			return _masterStoreGroup._devStore;
		}else if(_eventStoreGroup!=null && eventId == _eventStoreGroup._eventId){
			return _eventStoreGroup._devStore;
		}
		return null;
	}
	public static boolean checkDataBaseFileExistence(int eventId) {
		return ADDStore.checkIfDataBaseFileExists(eventId);
	}
	public static AdMgr getAdMgr(int eventId) {
		if(eventId==Application.getMasterEventId()){
			return _masterStoreGroup._adMgr;
		}else if(_eventStoreGroup!=null && eventId == _eventStoreGroup._eventId){
			return _eventStoreGroup._adMgr;
		}
		return null;
	}

	public static ConfPropertyMgr getConfPropertyMgr(int eventId) {
		if(eventId==Application.getMasterEventId()){
			return _masterStoreGroup._confPropMgr;
		}else if(_eventStoreGroup!=null && eventId == _eventStoreGroup._eventId){
			return _eventStoreGroup._confPropMgr;
		}
		return null;
	}

	public static ConfActionMgr getConfActionMgr(int eventId) {
		if(eventId==Application.getMasterEventId()){
			return _masterStoreGroup._confActionMgr;
		}else if(_eventStoreGroup!=null && eventId == _eventStoreGroup._eventId){
			return _eventStoreGroup._confActionMgr;
		}
		return null;
	}

	public static EventLabelMgr getEventLabelMgr(int eventId) {
		if(eventId==Application.getMasterEventId()){
			return _masterStoreGroup._eventLableMgr;
		}else if(_eventStoreGroup!=null && eventId == _eventStoreGroup._eventId){
			return _eventStoreGroup._eventLableMgr;
		}
		return null;
	}

	public static ConfMenuItemMgr getConfMenuItemMgr(int eventId) {
		if(eventId==Application.getMasterEventId()){
			return _masterStoreGroup._confMenuMgr;
		}else if(_eventStoreGroup!=null && eventId == _eventStoreGroup._eventId){
			return _eventStoreGroup._confMenuMgr;
		}
		return null;
	}

	public static Constants.GlobalConfig getGlobalConfig(int eventId) {
		if(eventId==Application.getMasterEventId()){
			return _masterStoreGroup._globalConfig;
		}else if(_eventStoreGroup!=null && eventId == _eventStoreGroup._eventId){
			return _eventStoreGroup._globalConfig;
		}
		return null;
	}

	public static Constants.ConferenceMgr getConferenceMgr(int eventId) {
		if(eventId==Application.getMasterEventId()){
			return _masterStoreGroup._conferenceMgr;
		}else if(_eventStoreGroup!=null && eventId == _eventStoreGroup._eventId){
			return _eventStoreGroup._conferenceMgr;
		}
		return null;
	}

	public static NotifyMgr getNotifyMgr(int eventId) {
		if(eventId==Application.getMasterEventId()){
			return _masterStoreGroup._notifyMgr;
		}else if(_eventStoreGroup!=null && eventId == _eventStoreGroup._eventId){
			return _eventStoreGroup._notifyMgr;
		}
		return null;
	}

	/**
	 * True while the master device store holds no entries, e.g. before anything has been saved.
	 */
	public static boolean isFirstRun()
	{
		if(_masterStoreGroup._devStore.GetStoreSize() > 0)
			return false;
		else
			return true;
	}
	/**
	 * Reads the highest cVersion from MCSchema; with rows 3 and 5 the DESC LIMIT 1 query yields 5.
	 * A null query result throws, an empty one yields 0, and the value is the first column of the
	 * first row parsed as an int.
	 */
	public static int schemaVersionForEvent(int eventId) throws Exception
	{
		DAOInstanceData idata = FilterResultStore.GetRowsForRawSQL("SELECT cVersion FROM MCSchema ORDER BY cVersion DESC LIMIT 1", null, eventId);
		if(idata == null)
			throw new Exception("failed to get schema version");
		
		String value = "0";
		if(idata.RecordList != null && idata.RecordList.size() > 0){
			idata = ((DAOInstanceData)idata.RecordList.elementAt(0));
			DAOPropertyData propdata = (DAOPropertyData)idata.DataList.elementAt(0);
			value = propdata.Value;
		}
		int schemaVersion = Integer.parseInt(value);
		return schemaVersion;
	}
	public static class FilterResultStore
	{
		public static void Persist(DAOFilterRunInfo runinfo, String result)
		{

		}
		
		/**
		 * Runs a filter query against the event's filter-result sub-store and returns its rows, or
		 * null for an unknown event, a missing SQL or a failure reported through
		 * RenvoliaException. When no SQL is passed, the filter's local SQL is looked up by
		 * FilterId. runinfo must be non-null whenever SQL is found, since its FilterId is read for
		 * the group and the attached statements.
		 */
		public static DAOInstanceData GetResult(DAOFilterRunInfo runinfo, String strSql, int eventId)
		{
			
			DAOInstanceData idata = null;
			IDevStore devStore = StoreMgr.getDevStore(eventId);
			if(devStore == null)
				return null;
			// The outer store hands out named sub-stores; queries run on the sub-store, while
			// attached statements below run on the outer store.
			IDevStore iDevStore = (IDevStore)devStore.Get("filterresstore");
			String localSQL;
			
			if(strSql == null || strSql.length() == 0){
				localSQL = Application.getTheOfflineHelper().getLocalSQL(runinfo.FilterId);
			}else{
				localSQL = strSql;
			}
			
			if(localSQL != null) {
				// Removes every "[SW]" marker from the SQL before it is run.
				localSQL = Utilities.replace(localSQL, "[SW]", "");
				DAOADTGroup group = Application.getTheOfflineHelper().getGroup(runinfo.FilterId);
				idata = null;

				String attSql = Application.getTheOfflineHelper().getAttLocalSQL(runinfo.FilterId);

				try{
				  int actionIndex, sqlIndex;

				  // strip an "ACT:<action>;SQL:" prefix, keeping only the SQL part
				  actionIndex = localSQL.indexOf("ACT:");
				  if(actionIndex == 0) {
				  	sqlIndex = localSQL.indexOf(";SQL:");
				  	String action = localSQL.substring(4, sqlIndex);
				  	// Skips past ";SQL:" (five characters), so "ACT:x;SQL:SELECT a" becomes
				  	// "SELECT a".
				  	localSQL = localSQL.substring(sqlIndex+5);
				  }
				  idata = iDevStore.getRowsForLocalSQL(localSQL, runinfo, group);
				  if(attSql!=null){
				  	// Attached statements are separated by "@#" and executed in order after the
				  	// main query; a failure here is reported, but rows already fetched are still
				  	// returned.
				  	String[] attSqlArr =Utilities.split_Str(attSql, "@#");
				  	for(int i=0;i<attSqlArr.length;i++)
				  	{
				  		devStore.execRawSql(attSqlArr[i], null, runinfo);
				  	}				  	
				  }
				}catch(Exception ex){
					RenvoliaException.InnerException(ex);
				}
			}

			return idata;
		}
		
		/**
		 * Returns null when the event has no store or when the query throws; the exception is
		 * reported, not rethrown.
		 */
		public static DAOInstanceData GetRowsForRawSQL(String strSql, String[] whereArgs, int eventId)
		{
			IDevStore devStore = StoreMgr.getDevStore(eventId);
			if(devStore == null)
				return null;
			IDevStore iDevStore = (IDevStore)devStore.Get("filterresstore");
			DAOInstanceData idata = null;	
			try{
				idata = iDevStore.getRowsForRawSQL(strSql, whereArgs);
			}catch(Exception ex){
				RenvoliaException.InnerException(ex);
			}
			return idata;
		}
		
		/**
		 * Same as GetRowsForRawSQL, except the group is passed through so the sub-store can run
		 * local SQL against it.
		 */
		public static DAOInstanceData GetRowsForRawLocalSQL(String strSql, String[] whereArgs, DAOADTGroup group, int eventId)
		{
			IDevStore devStore = StoreMgr.getDevStore(eventId);
			if(devStore == null)
				return null;
			IDevStore iDevStore = (IDevStore)devStore.Get("filterresstore");
			DAOInstanceData idata = null;
			try{
				idata = iDevStore.getRowsForRawLocalSQL(strSql, whereArgs, group);
			}catch(Exception ex){
				RenvoliaException.InnerException(ex);
			}
			return idata;
		}
	}

	public static class ImageStore
	{
		/**
		 * The store holds strings, so the bytes are encoded with Utilities.Encode; GetImage
		 * reverses this with Decode. Errors are reported, not thrown.
		 */
		public static void Persist(String url, byte[] imgData, IDevStore devStore)
		{
			try {
				String img = Utilities.Encode(imgData);
				
				IDevStore iDevStore = (IDevStore)devStore.Get("imagestore");
				iDevStore.Set(url, img);
			}catch(Exception e) {
				RenvoliaException.InnerException(e);
			}
		}
		
		/**
		 * Returns null when no entry exists for the url.
		 */
		public static byte[] GetImage(String url, IDevStore devStore)
		{
			byte[] imgData = null;
			IDevStore iDevStore = (IDevStore)devStore.Get("imagestore");
			Object o = ((IDevStore)iDevStore).Get(url);
			if(o == null)
				return null;
			else {
				String img = (String)o;
				imgData = Utilities.Decode(img);
			}
			
			return imgData;
		}
		
		public static void Drop(String url, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("imagestore");
			((IDevStore)iDevStore).Drop(url);
		}
	}
	
	public static class AdvtStore
	{
		/**
		 * Ads are keyed by the decimal string of their id and stored as JSON text, rebuilt through
		 * JSONSerializer on read.
		 */
		public static void Persist(int adid, DAOAdData advt, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("advtstore");
			String strad = advt.toJSONString();
			iDevStore.Set(Integer.toString(adid),strad);
		}
		public static DAOAdData GetAdvt(int id, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("advtstore");
			Object o = iDevStore.Get(Integer.toString(id));
			if(o == null)
				return null;
			DAOAdData addata = (DAOAdData)JSONSerializer.constructObjectFromWebResponse((String) o, "DAOAdData");
			
			return addata;
		}
		public static void Drop(int id, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("advtstore");
			iDevStore.Drop(Integer.toString(id));
		}
		/**
		 * The ad must already be stored, because the fetched object is modified directly; it is
		 * then dropped and written back under the same id.
		 */
		public static void UpdateImage(int id, byte[] imgdata, IDevStore devStore)
		{
			DAOAdData addata = AdvtStore.GetAdvt(id, devStore);
			addata._imgdata = imgdata;
			AdvtStore.Drop(id, devStore);
			AdvtStore.Persist(id, addata, devStore);
		}
		/**
		 * Walks every entry returned by GetAll in Hashtable enumeration order, not insertion
		 * order, skipping null values.
		 */
		public static Vector GetAds(IDevStore devStore)
		{
			IDevStore adstore = (IDevStore)devStore.Get("advtstore");
			
			Object ob = adstore.GetAll();
			Hashtable h = (Hashtable)ob;
			Vector v = new Vector();
            
            Enumeration enu = h.keys();
            while(enu.hasMoreElements()) {
            	Object o = (Object)enu.nextElement();
                String key = (String)o;
                Object value = (Object)h.get(key);
                if(value != null)
                {              
                	DAOAdData addata = (DAOAdData)JSONSerializer.constructObjectFromWebResponse((String) value, "DAOAdData");
                    v.addElement(addata);
                }
            }
            return v;
		}
	}
	 
	public static class CredentialStore
	{
		private static String CREDKEY = "credential";
		
		public static void Reset(IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("credentialstore");
			iDevStore.Reset();
		}
		
		/**
		 * Credentials live under the fixed keys "UserName", "Password" and "LoginStatus" of the
		 * credential sub-store; the getters return "" when a key is absent.
		 */
		public static void StoreUser(String value, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("credentialstore");
			iDevStore.Set("UserName", value);
		}
		public static void StorePassword(String value, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("credentialstore");
			iDevStore.Set("Password", value);
		}
		public static void UpdatePassword(String value, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("credentialstore");
			iDevStore.Update("Password", value);
		}
		
		public static String GetUser(IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("credentialstore");
			String data = (String)((IDevStore)iDevStore).Get("UserName");
			if(data == null)
				return "";
			return data;
		}
		
		public static String GetPassword(IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("credentialstore");
			String data = (String)((IDevStore)iDevStore).Get("Password");
			if(data == null)
				return "";
			return data;
		}
		public static void StoreLoginStatus(String value, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("credentialstore");
			iDevStore.Update("LoginStatus", value);
		}
		public static String LastLoginStatus(IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("credentialstore");
			String data = (String)((IDevStore)iDevStore).Get("LoginStatus");
			if(data == null)
				return "";
			return data;
		}
	}/*CredentialStore*/
	
	/*Layout Feature Starts*/
	public static class LayoutStore
	{
		/**
		 * Layout methods always use the master group's device store, whatever event the layout
		 * belongs to.
		 */
		public static void Persist(int layoutid, String strlayout)
		{
			IDevStore layoutstore = (IDevStore)StoreMgr._masterStoreGroup._devStore.Get("layoutstore");
			layoutstore.Set(Integer.toString(layoutid), strlayout);
		}
		/**
		 * Keys are decimal strings, so hasLayout("42") finds what Persist(42, ...) stored.
		 */
		public static boolean hasLayout(String layoutid)
		{
			IDevStore layoutstore = (IDevStore)StoreMgr._masterStoreGroup._devStore.Get("layoutstore");
			if (layoutstore.hasKey(layoutid))
				return true;
			else
				return false;
		}
		public static void Drop(int layoutid)
		{
			IDevStore layoutstore = (IDevStore)StoreMgr._masterStoreGroup._devStore.Get("layoutstore");
			layoutstore.Drop(Integer.toString(layoutid));
		}
		
		public static int GetLayoutStoreSize()
		{
			IDevStore layoutstore = (IDevStore)StoreMgr._masterStoreGroup._devStore.Get("layoutstore");
			return layoutstore.GetStoreSize();
		}
		
		/**
		 * Parses the stored layout, builds a Layout for the given event and registers it with the
		 * layout manager before returning it. If the JSON fails to parse, both the version entry
		 * keyed "17_" plus the id and the layout itself are dropped, so the entry is not parsed
		 * again; strlayoutid must be a decimal number for that path.
		 */
		public static Layout getLayoutFromStore(String strlayoutid, int eventId)
		{
			IDevStore layoutstore = (IDevStore)StoreMgr._masterStoreGroup._devStore.Get("layoutstore");
			String strlayout = (String)layoutstore.Get(strlayoutid);
			if(strlayout == null)
				return null;
			else {
				try 
				{	
					DAOADTLayout daoadtLayout = new DAOADTLayout();
					daoadtLayout.fromString(strlayout);
	
					Layout layout = new Layout(daoadtLayout.Layout, daoadtLayout.Composites, eventId);
					Application.getTheLM().addLayout(layout, eventId);
					return layout;

				}
				catch(JSONException e) {
					RenvoliaException.InnerException(e);
					e.printStackTrace();
					VersionStore.Drop(Integer.toString(17).concat("_").concat(strlayoutid), StoreMgr._masterStoreGroup._devStore);
					StoreMgr.LayoutStore.Drop(Integer.parseInt(strlayoutid));
					return null;
				}
			}
		}
	}/*LayoutStore*/
	
	public static class VersionStore
	{
		/**
		 * VersionInfo is an inner (non-static) class, so creating one needs an enclosing
		 * VersionStore; this shared instance supplies it for CreateVersionInfo.
		 */
		static VersionStore _vs = new VersionStore();
		
		public class VersionInfo extends WebRequestParam implements IWebResponseParam
		{
			public int _objectType;
			public int _id;
			public String _date;
			
			public VersionInfo(){}
			public VersionInfo(int objectType, int id, String date) {
				_objectType = objectType;
				_id = id;
				_date = date;
			}		
			
			@Override
			public JSONObject toJSON() throws JSONException {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("_objectType", (int)_objectType);
				jsonObject.put("_id", (int)_id);
				jsonObject.put("_date", (String)_date);
				return jsonObject;
			}
			@Override
			public void fromJSON(JSONObject jsonObject) throws JSONException {
				_objectType = jsonObject.getInt("_objectType");
				_id = jsonObject.getInt("_id");
				_date = jsonObject.getString2("_date");			
			}
			
		}
		
		public static VersionInfo CreateVersionInfo()
		{
			return _vs.new VersionInfo();
		}
		
		/**
		 * Only _date is stored; object type and id exist only through the key, formatted
		 * ObjectType_Id.
		 */
		public static void Persist(String id, VersionInfo vf, IDevStore devStore)
		{
			Persist(id, vf._date, devStore);
		}
		public static void Persist(String id, String data, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("versionstore");
			iDevStore.Set(id, data);
		}
		/**
		 * Only _date is filled, and it is null when nothing is stored under the key; _objectType
		 * and _id stay 0.
		 */
		public static VersionInfo GetVersionInfo(String id, IDevStore devStore)
		{
			VersionStore vs = new VersionStore();
			VersionInfo vf = vs.new VersionInfo();
			vf._date = Get(id,devStore);
			
			return vf;
		}
		public static String Get(String id, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("versionstore");
			Object o = iDevStore.Get(id);
			return (String)o;
		}
		public static void Drop(String id, IDevStore devStore)
		{
			IDevStore iDevStore = (IDevStore)devStore.Get("versionstore");
			iDevStore.Drop(id);
		}
		/**
		 * Rebuilds VersionInfo objects from keys of the form ObjectType_Id, keeping only the
		 * requested type; e.g. key "3_42" with value "d" and objectId 3 gives type 3, id 42, date
		 * "d". A key not in that form makes parseInt throw.
		 */
		public static Vector GetVersionInfoTable(int objectId, IDevStore devStore)/*returns Vector of VersionInfo*/
		{
			IDevStore versionstore = (IDevStore)devStore.Get("versionstore");
			
			Object ob = versionstore.GetAll();
			Hashtable h = (Hashtable)ob;
			Vector v = new Vector();
            
            Enumeration enu = h.keys();
            while(enu.hasMoreElements()) {
            	Object o = (Object)enu.nextElement();
                String key = (String)o;
                Object value = (Object)h.get(key);
                if(value != null)
                {   
                	String[] split = Utilities.split_Str(key, "_");//key is formatted as ObjectType_Id
                	int objecttype = Integer.parseInt(split[0]);
                	if(objectId == objecttype){//filter it by required ObjectType
	                	int instanceid = Integer.parseInt(split[1]);
	                	String val = (String) value;
	                	VersionInfo vf = CreateVersionInfo();
	                	vf._date = val;
	                	vf._objectType = objecttype;
	                	vf._id = instanceid;
	                	v.addElement(vf);
                	}
                }
            }
            return v;
		}
	}
}

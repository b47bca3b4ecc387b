/*
 * Keeps each event's local store in step with the server one object type at a time, and pushes
 * locally gathered rows back through forward sync. Per-type SQL read from MCSyncObject fills
 * string-keyed maps and ID arrays. A schema check runs first, then a sync check compares stored
 * "<type>_0" timestamps, then each changed type is fetched. Every server reply returns through
 * Notify, which routes it by cookie method. processDataSync applies a page, stores its timestamp
 * and requests the next; syncCounter counts open requests, and a finishing step chosen by the
 * numeric key runs when it falls to zero.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDEventManager;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as the INotify callback for every request it sends through CommMgr, so one Notify method
 * receives all replies, and as the ICustomRunnable whose runTask starts the timed check.
 */
public class VersionMgr implements INotify, ICustomRunnable {

	/**
	 * Static monitor shared by all instances and by both SyncRunningObjTable objects; it guards
	 * the interval map, schema checks, syncData and the syncCounter decrement. Java monitors are
	 * reentrant, so nested calls on the same thread that take it again do not block.
	 */
	private static Object lock = new Object();
	/**
	 * Serialises ForwardSyncWithCookie so that only one thread gathers and sends forward-sync rows
	 * at a time.
	 */
	private static Object fwdsynclock = new Object();
	/**
	 * getSyncInfo appends a parenthesised list such as ('30_0', '21_0'); the versionstore ids use
	 * the same "<type>_0" form that processDataSync writes.
	 */
	private static String VERSIONSELECT = "SELECT autoid,id,data,access from versionstore where id in ";
	/**
	 * prepareSyncObjects reads the result by position, so the ten columns must stay in this order;
	 * the single parameter is the database type, "1" or "2".
	 */
	private static String SYNCOBJSELECT = "SELECT cObjectType,cSchemaSQL, cExistenceSQL, cInsertSQL,cUpdateSQL,cDeleteSQL,cForwardSyncSQL," +
			"cForwardSyncUpdateFilter,cRunSchema,cNeedsLogin from MCSyncObject where cClientDB = ?";
	
	/**
	 * Each row gives an object type and its interval in seconds, which canRun multiplies by 1000
	 * to get milliseconds.
	 */
	private static String SYNCOBJINTERVALSELECT = "SELECT cObjectType, cSyncInterval from MCSyncObjectExt";
	/**
	 * Each of these three monitors guards exactly one in-progress flag through its getter and
	 * setter, independently of lock.
	 */
	private static Object SyncProgresslock = new Object();
	private static Object UASyncProgresslock = new Object();
	private static Object SchemaCheckProgressLock = new Object();

	/**
	 * Each array is sized to the full MCSyncObject row count and filled from index 0, so unused
	 * slots trail as nulls and readers stop at the first null. The NoLogin variants hold only
	 * types whose cNeedsLogin is 0; the FwdSync variants only types with non-blank forward-sync
	 * SQL.
	 */
	private static Integer[] syncObjectIds = null;
	private static Integer[] syncObjectIdsNoLogin = null;
	private static Integer[] syncObjectIdsFwdSync = null;
	private static Integer[] syncObjectIdsFwdSyncNoLogin = null;

	/**
	 * Type and filter ids used by processDataSync and the calendar removal; the two filter ids
	 * fetch the details of a deleted calendar event or schedule row.
	 */
	public static int FID_MC_CALENDAREVENT_DETAILS = 12002622;
	public static int FID_MC_ASHSCHEDULE_DETAILS = 12002637;
	public static int OBJID_ASH_SCHEDULE = 12000129;
	public static int OBJID_CALENDAREVENT = 12000043;

	/**
	 * UAsyncInProgress guards key-4 syncs started by syncDataOnAction, syncInProgress every other
	 * key, and schemaCheckInProgress checkSchemaWithKey.
	 */
	private boolean UAsyncInProgress;
	private boolean schemaCheckInProgress;
	private boolean syncInProgress;
	
	/**
	 * syncROT throttles work for the master event and syncROT2 for every other event id;
	 * syncCheck, syncData and processDataSync pick one by comparing eventId with the master id.
	 */
	private SyncRunningObjTable syncROT = new SyncRunningObjTable();
	private SyncRunningObjTable syncROT2 = new SyncRunningObjTable();

	/**
	 * Caller and cookie of a key-4 sync: syncData notifies and clears them at once if a key-4 sync
	 * is already running, otherwise the key-4 finish in processDataSync2 does. syncCookie also
	 * holds the cookie for the key-11 setup-event callback.
	 */
	private INotify syncDelegate = null;
	private Cookie syncCookie = null;
	/**
	 * Set when a sync check finds changed types; cleared by the key-2 finish and by the finish
	 * that ends a cycle.
	 */
	private  boolean syncRequired=false;
	/**
	 * Id passed to runTask while an automatic cycle is active; reset to -1 when a cycle ends with
	 * no more work, and reported through getSchdeulerThrdId.
	 */
	private long _schedulerThrdId = -1;
	/**
	 * Per-type SQL keyed by the type's decimal string: mapUpdateSql holds cInsertSQL and
	 * mapUpdateSql1 holds cUpdateSQL, and both go with mapExistsSql to the store's updateData.
	 */
	private Hashtable mapUpdateSql = new Hashtable();
	private Hashtable mapUpdateSql1 = new Hashtable();
	private Hashtable mapDeleteSql = new Hashtable();
	private Hashtable mapExistsSql = new Hashtable();
	/**
	 * Filled only for keys "23007" and "10058", with "@#" between statements; processDataSync runs
	 * each statement with one count taken from records[3].
	 */
	private Hashtable mapNotificationsSql = new Hashtable();
	/**
	 * Forward-sync query per type, and the local filter id that processFwdSyncResponse runs on
	 * each returned row; the filter map holds "-1" when cForwardSyncUpdateFilter is empty.
	 */
	private Hashtable mapForwardSyncSql = new Hashtable();
	private Hashtable mapForwardSyncUpdateFilter = new Hashtable();
	/**
	 * Keyed by Integer, unlike the string-keyed maps above, because getSyncIntervalForObject looks
	 * it up with an Integer type.
	 */
	private Hashtable mapSyncInterval = new Hashtable();
	/**
	 * Created only when config value 7 is 2; in that case Notify queues CU_GET_MODIFIEDOBJECTS_TS
	 * replies here and VersionRequests takes them off.
	 */
	BlockingQueue _blockingQueue = null;

	/**
	 * Sets up the optional reply queue and its worker thread, loads the MCSyncObject settings, and
	 * clears every guard flag and the request counter.
	 */
	public VersionMgr() {
		// The worker thread starts here, under the same config value that makes Notify enqueue
		// replies instead of processing them.
		if (Application.getTheConfigMgr().getIntValue(7) == 2)
		{
			_blockingQueue = new BlockingQueue();
			IRunnable IRunnableVreq = new VersionRequests();
			ThreadMgr.Execute(false, null, null, IRunnableVreq);
		}
		// Enclosing instance for VersionInfo objects, which UpdateVersionManager creates with
		// sMgr.new.
		sMgr = new StoreMgr.VersionStore();
		loadMCSyncObjects();
		this.setSyncInProgress(false);
		this.fwdsyncInProgress=false;
		this.setSchemaCheckInProgress(false);
		this.syncCounter=0;

	}
	/**
	 * Reloads both the sync-object tables and the per-type intervals; called from the constructor
	 * and again when a schema update reports an MCSyncObject change.
	 */
	protected void loadMCSyncObjects() {
		prepareSyncObjects();
		InitializeSyncInterval();
	}


	/**
	 * Rebuilds the ID arrays and SQL maps from the MCSyncObject rows for this database type. Map
	 * entries are overwritten per type with put but never removed, so a type dropped from
	 * MCSyncObject keeps its old SQL entries while it leaves the arrays.
	 */
	protected void prepareSyncObjects() {
		int deviceType = Application.getTheConfigMgr().getIntValue(7);
		// The query parameter is "2" when config value 8 is 2 and "1" for any other value.
		int dbtype = 1;
		if (Application.getTheConfigMgr().getIntValue(8) == 2)
		{
			dbtype = 2;
		}

		String[] param = new String[1];
		param[0] = Integer.toString(dbtype);
		DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(SYNCOBJSELECT, param, Application.getMasterEventId());
		// With no result list, the arrays and maps keep whatever an earlier load left in them.
		if (idata.RecordList != null)
		{
			int size = idata.RecordList.size();
			// Each array is as long as the row count, an upper bound, since a row can land in some
			// arrays and not in others.
			syncObjectIds = new Integer[size];
			int syncObjectIdsCtr = 0;
			syncObjectIdsNoLogin = new Integer[size];
			int syncObjectIdsNoLoginCtr = 0;
			syncObjectIdsFwdSync = new Integer[size];
			int syncObjectIdsFwdSyncCtr = 0;
			syncObjectIdsFwdSyncNoLogin = new Integer[size];
			int syncObjectIdsFwdSyncNoLoginCtr = 0;
			Vector vo = new Vector();
			for (int i = 0; i < size; i++)
			{
				// col walks the ten columns in SYNCOBJSELECT order; each elementAt(col++) reads
				// the next one.
				int col = 0;
				DAOInstanceData row = (DAOInstanceData) idata.RecordList.elementAt(i);
				DAOPropertyData prop = (DAOPropertyData)row.DataList.elementAt(col++);
				int objecttype = Integer.parseInt(prop.Value);
				prop = (DAOPropertyData)row.DataList.elementAt(col++);
				String schemaSQL = prop.Value;
				prop = (DAOPropertyData)row.DataList.elementAt(col++);
				String ExistenceSQL = prop.Value;
				prop = (DAOPropertyData)row.DataList.elementAt(col++);
				String InsertSQL = prop.Value;
				prop = (DAOPropertyData)row.DataList.elementAt(col++);
				String UpdateSQL = prop.Value;
				prop = (DAOPropertyData)row.DataList.elementAt(col++);
				String DeleteSQL = prop.Value;
				prop = (DAOPropertyData)row.DataList.elementAt(col++);
				String ForwardSyncSQL = prop.Value;
				prop = (DAOPropertyData)row.DataList.elementAt(col++);
				// A blank or null filter id becomes -1; any other non-numeric text makes parseInt
				// throw out of prepareSyncObjects.
				int ForwardSyncUpdateFilter = -1;
				if(prop.Value != null && !prop.Value.equals(""))
					ForwardSyncUpdateFilter = Integer.parseInt(prop.Value);
				
				prop = (DAOPropertyData)row.DataList.elementAt(col++);
				if (prop.Value != null)
				{
					boolean runSchemaBefore = Integer.parseInt(prop.Value) == 1;
				}
				int needsLogin = 0;
				prop = (DAOPropertyData)row.DataList.elementAt(col++);
				if (prop.Value != null)
				{
					// needsLogin stays 0 when the column is null, which places the type in the
					// no-login lists as well.
					needsLogin = Integer.parseInt(prop.Value);
				}
				// Null existence and delete SQL become empty strings, so both maps get an entry
				// for every type; processDataSync skips deletion when the delete string is empty.
				if (ExistenceSQL == null)
				{
					ExistenceSQL = "";
				}

				if (DeleteSQL == null)
				{
					DeleteSQL = "";
				}

				boolean addObject = true;
				// Type 12000116 is left out of both ID arrays when config value 7 is 2, though its
				// SQL is still registered below.
				if (objecttype == 12000116)
				{
					if (2 == deviceType)
					{
						addObject = false;
					}
				}

				if (addObject)
				{
					// A no-login type is added to both lists, so the full list always contains
					// every entry of the no-login list.
					if (needsLogin == 0)
					{
						syncObjectIdsNoLogin[syncObjectIdsNoLoginCtr++] = new Integer(objecttype);
					}
					syncObjectIds[syncObjectIdsCtr++] = new Integer(objecttype);
				}

				if (ExistenceSQL != null)
				{
					mapExistsSql.put(Integer.toString(objecttype), ExistenceSQL);
				}

				// processDataSync only writes rows for types present in mapUpdateSql, so a null
				// cInsertSQL means fetched rows for that type are never stored.
				if (InsertSQL != null)
				{
					mapUpdateSql.put(Integer.toString(objecttype), InsertSQL);
				}
				
				if (DeleteSQL != null)
				{
					mapDeleteSql.put(Integer.toString(objecttype), DeleteSQL);
				}


				if (UpdateSQL != null)
				{
					mapUpdateSql1.put(Integer.toString(objecttype), UpdateSQL);
				}
				// Trimming before the length test makes a whitespace-only value count as absent,
				// leaving the type out of forward sync.
				if (ForwardSyncSQL != null)
					ForwardSyncSQL = ForwardSyncSQL.trim();
				if(ForwardSyncSQL!= null && ForwardSyncSQL.length() > 0)
				{
					ForwardSyncSQL = ForwardSyncSQL.trim();
					if (needsLogin == 0)
					{
						syncObjectIdsFwdSyncNoLogin[syncObjectIdsFwdSyncNoLoginCtr++] = new Integer(objecttype);
					}
					syncObjectIdsFwdSync[syncObjectIdsFwdSyncCtr++] = new Integer(objecttype);
					if(ForwardSyncSQL != null)
					{
						mapForwardSyncSql.put(Integer.toString(objecttype), ForwardSyncSQL);
					}
				}
				
				// Written for every row, so processFwdSyncResponse finds an entry for any loaded
				// type, "-1" when none was set.
				mapForwardSyncUpdateFilter.put(Integer.toString(objecttype), Integer.toString(ForwardSyncUpdateFilter));

			}

			// The notification SQL depends on config value 8: with 2 it chains select, insert and
			// update fragments with "_IOrR_"; with 1 it uses INSERT OR REPLACE statements. Each
			// "?" receives one count from records[3].
			if (Application.getTheConfigMgr().getIntValue(8) == 2)
			{
				String msgSql = "select count from itemcounter where counter like 'msg' and attendeeId = @ctx " +
				"_IOrR_ " +
				"insert into itemcounter (counter, count, attendeeid) values ('msg', 0, @ctx) " +
				"_IOrR_ " +
				"update itemcounter set count = (isnull(count, 0) + ?) where counter like 'msg' and attendeeId = @ctx ";
				this.mapNotificationsSql.put(Integer.toString(23007), msgSql);

				// Three counter statements joined by "@#" are split apart in processDataSync; the
				// i-th receives the i-th value of records[3] row 0, so that row needs at least
				// three values in this order.
				String appt_sql = "select count(*) from itemcounter where counter like 'APS' and attendeeId = @ctx " +
				"_IOrR_ " +
				"insert into itemcounter (counter, count, attendeeid) values ('APS', 0, @ctx) " +
				"_IOrR_ " +
				"update itemcounter set count = (isnull(count, 0) + ?) where counter like 'APS' and attendeeId = @ctx " +
				" @#" +
				"select count(*) from itemcounter where counter like 'APD' and attendeeId = @ctx " +
				"_IOrR_ " +
				"insert into itemcounter (counter, count, attendeeid) values ('APD', 0, @ctx) " +
				"_IOrR_ " +
				"update itemcounter set count = (isnull(count, 0) + ?) where counter like 'APD' and attendeeId = @ctx " + 
				"@#" +
				"select count(*) from itemcounter where counter like 'APC' and attendeeId = @ctx " +
				"_IOrR_ " +
				"insert into itemcounter (counter, count, attendeeid) values ('APC', 0, @ctx) " +
				"_IOrR_ " +
				"update itemcounter set count = (isnull(count, 0) + ?) where counter like 'APC' and attendeeId = @ctx ";
				this.mapNotificationsSql.put(Integer.toString(10058), appt_sql);
			}
			else if (Application.getTheConfigMgr().getIntValue(8) == 1)
			{
				this.mapNotificationsSql.put(
						Integer.toString(23007),
						"INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('MSG', " +
						"case IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'MSG' and attendeeId = @ctx), 0) when 0 then 0 else 0 end +?, @ctx)");

				// Same three-statement layout as the other branch; the CASE expression always
				// yields 0, so each counter is set to the incoming count rather than added to.
				String appt_sql = "INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('APS', case IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'APS'), 0) when 0 then 0 else 0 end +?, @ctx)"
				+ "@#INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('APD', case IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'APD'), 0) when 0 then 0 else 0 end +?, @ctx)"
				+ "@#INSERT OR REPLACE INTO ItemCounter (Counter, Count, AttendeeId) VALUES ('APC', case IFNULL((SELECT Count FROM ItemCounter WHERE Counter = 'APC'), 0) when 0 then 0 else 0 end +?, @ctx)";

				this.mapNotificationsSql.put(Integer.toString(10058), appt_sql);
			}
		}
	}

	/**
	 * Sends the id from getDeviceIMEIId with CU_REGISTER_MOBILE_DEVICE; processRegisterDevice
	 * handles the reply. If sending throws, the exception is dropped and nothing else happens.
	 */
	public void registerDevice()
	{
		String deviceId = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
		Cookie cookie = new Cookie("CU_REGISTER_MOBILE_DEVICE", Application.getMasterEventId());
		try {
			CommMgr.execute(false, cookie, "CU_REGISTER_MOBILE_DEVICE", this, new Object[]{deviceId});
		} catch (Exception e) {

		}
	}

	/**
	 * Loads the per-type interval map under lock. A parse error is passed to
	 * RenvoliaException.InnerException and stops the loop at that row, keeping rows already added.
	 */
	private void InitializeSyncInterval() 
	{
		try
		{
			synchronized (lock)
			{
				DAOInstanceData idatainterval = StoreMgr.FilterResultStore.GetRowsForRawSQL(SYNCOBJINTERVALSELECT, null, Application.getMasterEventId());
				if (idatainterval.RecordList != null)
				{
					int size2 = idatainterval.RecordList.size();
					for (int i = 0; i < size2; i++)
					{
						int col = 0;
						DAOInstanceData row = (DAOInstanceData) idatainterval.RecordList.elementAt(i);
						DAOPropertyData prop = (DAOPropertyData) row.DataList.elementAt(col++);
						Integer objecttype = Integer.valueOf(prop.Value);
						prop = (DAOPropertyData) row.DataList.elementAt(col++);
						Integer interval = Integer.valueOf(prop.Value);
						mapSyncInterval.put(objecttype, interval);
					}
				}
			}
		}
		catch (Exception ex) {
			RenvoliaException.InnerException(ex);
		}
	}

	/**
	 * Returns the type's own interval from mapSyncInterval or, when the type is absent or any
	 * error occurs, the global auto-sync interval. Example: with {21: 600}, type 21 gets 600 and
	 * type 30 gets the global value.
	 */
	public int getSyncIntervalForObject(Integer ot)
	{
		try
		{
			synchronized (lock)
			{
				if (!mapSyncInterval.containsKey(ot))
				{
					return StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSyncInterval();
				}
				else
				{	
					Integer ret = (Integer)mapSyncInterval.get(ot);
					return ret;
				}
			}
		}	
		catch(Exception e)
		{
			//Default to global interval
			return StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSyncInterval();
		}
	}
	public boolean syncRequired() {

		return syncRequired;
	}

	/**
	 * Sends one row per stored type-17 version entry, holding its type, id and date, with
	 * CU_GET_MODIFIEDOBJECTS; dropFromCache handles the reply. When the app is not enabled or no
	 * entries exist, Application.init2 runs directly instead.
	 */
	public void getObjectsToDrop() {
		try
		{
			if (!Application.AppEnabled())
				Application.init2();
			else
			{
				Cookie cookie = new Cookie("CU_GET_MODIFIEDOBJECTS", Application.getMasterEventId());
				// need to get all the objects
				Vector vLists = StoreMgr.VersionStore.GetVersionInfoTable(17,  StoreMgr.getDevStore(Application.getMasterEventId()));
				if (vLists.size() == 0) {
					Application.init2();
				} else {

					Vector v = new Vector();
					// Each entry becomes a record whose DataList holds three properties and which
					// has no nested records.
					DAOInstanceData instanceData = new DAOInstanceData();
					instanceData.RecordList = new Vector();
					for (int i = 0; i < vLists.size(); i++) {
						StoreMgr.VersionStore.VersionInfo vInfo = (StoreMgr.VersionStore.VersionInfo) vLists.elementAt(i);
						Vector datalist = new Vector();
						DAOPropertyData propData1 = new DAOPropertyData(1200007203, null, Integer.toString(vInfo._objectType));
						DAOPropertyData propData2 = new DAOPropertyData(1200007207, null, Integer.toString(vInfo._id));
						DAOPropertyData propData3 = new DAOPropertyData(1200007205, null, vInfo._date);
						datalist.addElement(propData1);
						datalist.addElement(propData2);
						datalist.addElement(propData3);
						DAOInstanceData rldata = new DAOInstanceData();
						rldata.DataList = datalist;
						rldata.RecordList = null;

						instanceData.RecordList.addElement(rldata);

					}

					CommMgr.execute(false, cookie,
							"CU_GET_MODIFIEDOBJECTS", this,
							new Object[] { instanceData });

				}
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	

	/**
	 * Routes every reply by its cookie method. The CU_GET_MODIFIEDOBJECTS_TS,
	 * CU_GET_MODIFIED_OBJECTS_INFO and CA_FORWARDSYNC replies are handled only when the cookie's
	 * user id equals the user now logged in for that event, so replies requested for another user
	 * are ignored.
	 */
	@Override
	public void Notify(ExecutionContext _ctx, Response _resp) {
		Cookie cookie = (Cookie) _ctx.getCookie();
		String cookieMethod = cookie.getMethod();
		int userIdFromResp = cookie.getUserId();
		int loggedInUserId = Application.getUserId(cookie.getEventId());

		if (cookieMethod.equals("CU_GET_MODIFIEDOBJECTS"))
		{
			dropFromCache(_resp);
		}
		else if (loggedInUserId == userIdFromResp &&  cookieMethod.equals("CU_GET_MODIFIEDOBJECTS_TS"))
		{
			// With config value 7 equal to 1 the reply is processed on the calling thread; with 2
			// it is queued for VersionRequests; any other value drops it.
			int deviceType = Application.getTheConfigMgr().getIntValue(7);
			if (deviceType == 1)
			{
				// context1 carries the sync key as text, put there by syncData when the request
				// was made.
				int key = Integer.parseInt(cookie.getContext1());
				Application.getTheVM().processDataSync(key, _resp, cookie.getEventId());
			}
			if (deviceType == 2)
			{
				try {
					_blockingQueue.enqueue(new ctxResp(_ctx, _resp));
				} catch (InterruptedException ex) {
					RenvoliaException.InnerException(ex);
					Trace.WriteInfo("VersionManager.Notify", ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
		else if (loggedInUserId == userIdFromResp && cookieMethod.equals("CU_GET_MODIFIED_OBJECTS_INFO"))
		{
			processSyncCheck(_resp, cookie.getEventId());
		}
		else if (cookieMethod.equals("syncCheckOnLaunch"))
		{
			processSyncCheckOnLaunch(_resp, cookie.getEventId());
		}
		else if (cookieMethod.equals("CU_REGISTER_MOBILE_DEVICE")) 
		{
			// Both registration methods share one handler.
			processRegisterDevice(_resp, cookie.getEventId());
		}
		else if (cookieMethod.equals("CU_REGISTER_DOGGY_DEVICE")) 
		{
			processRegisterDevice(_resp, cookie.getEventId());
		}
		else if(cookieMethod.equals("CU_GET_MCSCHEMA"))
		{
			processSchemaResponse(_resp, cookie);
		}
		else if(loggedInUserId == userIdFromResp && cookieMethod.equals("CA_FORWARDSYNC"))
		{
			processFwdSyncResponse(_resp, cookie.getEventId());
		}
		else if (cookieMethod.equals("SYNC_BEFORE_CUSTOMACTION"))
		{
			// After the forward-sync reply is applied, the INotify stored as context2 by
			// ForwadSyncOnCustomAction is called with a null response.
			processFwdSyncResponse(_resp, cookie.getEventId());
			((INotify)(cookie.getContext2())).Notify(_ctx, null);
		}

	}

	/**
	 * A positive returned user id with no error, or error code 0, is stored for the event and
	 * registration is completed; otherwise nothing changes. The return object must be an Integer
	 * for the cast to succeed.
	 */
	void processRegisterDevice(Response response, int eventId) {
		ErrorObject error = response.getError();
		int userId = ((Integer)response.getRetObject()).intValue();
		if (userId > 0) {
			if (error == null || error._ErrorCode == 0) {
				Application.setUserId(userId, 0, eventId);			
				Application.didRegister();
			} 
		}
	}
	
	public void getModifiedObjects() {
		getObjectsToDrop();
	}

	/**
	 * Records a version entry under the key "17_<instance id>", whatever ObjectId is; for example
	 * instance 42 gives "17_42". getObjectsToDrop later reads the type-17 entries.
	 */
	public void UpdateVersionManager(int ObjectId, int ObjectInstanceId, String modifiedAt, int eventId)
	{
		// VersionInfo is an inner class of VersionStore, so it needs the sMgr instance to be
		// constructed.
		StoreMgr.VersionStore.VersionInfo vInfo = sMgr.new VersionInfo(ObjectId, ObjectInstanceId, modifiedAt);
		StoreMgr.VersionStore.Persist(
				Integer.toString(17).concat("_")
				.concat(new Integer(ObjectInstanceId).toString()), vInfo, StoreMgr.getDevStore(eventId));
	}

	/**
	 * Persists each returned layout's web response and records its version. The finally block
	 * resumes initialisation even when the reply carries an error or processing throws.
	 */
	public void dropFromCache(Response resp) {

		ErrorObject err = resp.getError();
		ObjectTypes objectTypes = new ObjectTypes();
		try
		{
			if (err == null || err.getErrorCode() == 0)
			{
				DAOADTLayout[] _layouts = (DAOADTLayout[]) resp.getRetObject();
				
				for (int i = 0; _layouts != null && i < _layouts.length; i++) {
					DAOADTLayout daoadtLayout = _layouts[i];
					StoreMgr.LayoutStore.Persist(daoadtLayout.Layout.Id,
							daoadtLayout.webResponse);
					UpdateVersionManager(17,
							daoadtLayout.Layout.Id,
							daoadtLayout.Layout.modifiedAt, Application.getMasterEventId());
				}
			}
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		finally // resume application
		{
			removeObjectsAndResumeInit(objectTypes);
		}
	}

	public static void removeObjectsAndResumeInit(ObjectTypes objectTypes) {
		Application.init2();
	}

	/**
	 * Asks the user to confirm a manual sync; any answer other than 1 hides the sync icon and
	 * starts the key-8 schema check, which is followed by a key-3 sync.
	 */
	public void syncDataUser() {

		final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
		
		IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();  
		confirmation.show("You have chosen to synchronize your device with the latest information on the server. This may take several moments, do you want to continue?", 
			4, new ICallBack() {
				@Override
				public void Call(CallContext callContext, Object data) {
					Integer ret = (Integer) data;
					// The dialog is closed before the answer is acted on, whatever was chosen.
					container.endDialog(4);
					if (1 != ret.intValue())
					{
						Application.getTheLM().getActiveLayout().getContainer().showSync(false);
						syncDataOnUserActionConfirmed();
					}
				}
			}, container);
	}

	protected void syncDataOnUserActionConfirmed() {
		checkSchemaOnUserAction();
	}

	protected void checkSchemaOnUserAction() {
		this.checkSchemaWithKey(8);
	}

	/**
	 * Runs after a key-8 schema check; forward sync comes first inside syncData1.
	 */
	protected void didCheckSchemaOnUserAction() {
		syncData1(getObjectIdsToSync(Application.getMasterEventId()),3,Application.getMasterEventId());
	}
	
	/**
	 * Runs the local filter once per returned row, passing that row's values as strings in column
	 * order. A row whose filter call throws is logged and the loop moves on; rows with no values
	 * are skipped.
	 */
	private void HandleFwdSyncResponse(int filterid, DAOInstanceData data, int eventId)
	{
		if(data.RecordList != null)
		{
			int size = data.RecordList.size();

			for (int i = 0; i < size; i++) // loop the records
			{  
				
				DAOInstanceData rldata = (DAOInstanceData)data.RecordList.elementAt(i);
				if(rldata.DataList != null && rldata.DataList.size()>0)
				{
					int datalistsize = rldata.DataList.size();
					Vector args = new Vector();
					for(int k=0; k<datalistsize; k++)
					{
						args.addElement(((DAOPropertyData)rldata.DataList.elementAt(k)).Value.toString());
					}
					try
					{
						FilterRequestLocal.RunFilter(filterid, args, eventId);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Trace.WriteInfo("VersionMgr.HandleFwdResponse",e.getMessage());
					}
				}

			}
		}
	}

	/**
	 * Forward sync before a custom action; the cookie carries notify as context2, and
	 * notifyCustomAction or Notify calls it back when there is nothing to send, sending fails, or
	 * the reply arrives. It is not called when ForwardSyncWithCookie returns early.
	 */
	public boolean ForwadSyncOnCustomAction(INotify notify, int eventId)
	{
		Cookie cookie = new Cookie("SYNC_BEFORE_CUSTOMACTION", "SYNC_BEFORE_CUSTOMACTION", notify, eventId);
		return ForwardSyncWithCookie(cookie, eventId);
	}

	/**
	 * Calls the stored INotify only for SYNC_BEFORE_CUSTOMACTION cookies, so a CA_FORWARDSYNC
	 * cookie passes through with no effect.
	 */
	private void notifyCustomAction(Cookie cookie)
	{
		if (cookie.getMethod().equals("SYNC_BEFORE_CUSTOMACTION"))
		{
			INotify notify = (INotify)cookie.getContext2();
			notify.Notify(new ExecutionContext(cookie, null), null);
		}
	}
	
	/**
	 * The cookie records the current user id, which Notify compares before applying the reply.
	 */
	public boolean DoForwardSync(int eventId) 
	{

		int userid = Application.getUserId(eventId);
		Cookie cookie = new Cookie("CA_FORWARDSYNC", eventId, userid);
		return ForwardSyncWithCookie(cookie, eventId);
	}
	/**
	 * Gathers, for each forward-sync type, the rows its SQL returns from the event's store and
	 * sends all non-empty results in one CA_FORWARDSYNC request. Returns false if a query or the
	 * gathering step failed, and true when the work is skipped.
	 */
	public boolean ForwardSyncWithCookie(Cookie cookie, int eventId) 
	{

		int deviceType = Application.getTheConfigMgr().getIntValue(7);
		boolean ret = true;
		// With config value 7 equal to 2, nothing is sent and true is returned.
		if (deviceType == 2)
			return ret;

		// The forward-sync time is stamped before the in-progress test, so canFwdSync measures
		// from this attempt even when it is skipped below.
		if(eventId == Application.getMasterEventId())
			syncROT.UpdateFwdSyncRuntime();
		else
			syncROT2.UpdateFwdSyncRuntime();

		syncROT.UpdateFwdSyncRuntime();

		synchronized(fwdsynclock)
		{
			// A call that arrives while another is gathering returns true without sending. The
			// flag is cleared in finally once the request has been handed off, not when its reply
			// arrives.
			if(fwdsyncInProgress)
				return ret;

			fwdsyncInProgress = true;
			try
			{
				Vector v = new Vector();
				// The type list follows the master event's login state, while the queries below
				// run against eventId.
				Integer[] ObjectIds = getObjectIdsFwdSync(Application.getMasterEventId());
				for (int i = 0; i < ObjectIds.length; i++)
				{
					if (ObjectIds[i] == null)
					{
						break;
					}
					Integer id = ObjectIds[i];
					if (mapForwardSyncSql.containsKey(Integer.toString(id.intValue())))
					{
						String sql = (String)mapForwardSyncSql.get(Integer.toString(id.intValue()));

						try
						{
							DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, eventId);
							// Tagging the result with its type lets processFwdSyncResponse look up
							// the filter id for each returned record.
							data.ObjectType = id;
							if (data.RecordList.size() > 0)
							{
								v.addElement(data);
							}
						}
						catch(Exception ex)
						{
							// A failing query makes the result false, but the remaining types are
							// still gathered and sent.
							ret = false;
						}
					}
				}
				
				DAOInstanceData fwdsyncdata = new DAOInstanceData();
				fwdsyncdata.RecordList = v;
				if(v.size() > 0)
				{
					try {
						ExecutionContext ectx = CommMgr.execute(false, cookie, "CA_FORWARDSYNC", this, new Object[] { fwdsyncdata });
						// A null context or an exception means no reply will reach Notify, so a
						// custom-action caller is notified here instead.
						if (ectx == null) {
							notifyCustomAction(cookie);
						}
					}
					catch (Exception e) {
						RenvoliaException.InnerException(e);
						notifyCustomAction(cookie);
					}
				}
				else
				{
					notifyCustomAction(cookie);
				}

			}
			catch(Exception ex)
			{
				Trace.WriteInfo("VM.DoFowardSync", ex.getMessage());
				ret = false;
			}
			finally
			{
				this.fwdsyncInProgress = false;
			}
		}
		return ret;
	}


	/**
	 * Each returned record names its type in ObjectType; the type's filter id from
	 * mapForwardSyncUpdateFilter is run on that record's rows. Any exception, such as a type with
	 * no map entry, stops the remaining records and is only printed.
	 */
	void processFwdSyncResponse(Response response, int eventId) 
	{

		try
		{
			DAOInstanceData idata = (DAOInstanceData) response._Ret;
			if(idata.RecordList != null)
			{
				int size = idata.RecordList.size();

				for (int i = 0; i < size; i++) // loop the records
				{  
					DAOInstanceData respdata = (DAOInstanceData)idata.RecordList.elementAt(i);
					int filterid = Integer.parseInt((String)this.mapForwardSyncUpdateFilter.get(Integer.toString(respdata.ObjectType)));
					HandleFwdSyncResponse(filterid, respdata, eventId);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * The launch check uses key 6, whose follow-up calls Application.didCheckSchema.
	 */
	public void checkSchemaOnLaunch() {
		this.checkSchemaWithKey(6);
	}

	/**
	 * Starts one schema request at a time; a call while a check is running does nothing. The key
	 * travels as the cookie's context1 so processSchemaResponse can choose the next step: 6
	 * launch, 7 timer, 8 user action.
	 */
	protected void checkSchemaWithKey(int key) 
	{
		synchronized (lock)
		{
			if (!this.isSchemaCheckInProgress())
			{
				this.setSchemaCheckInProgress(true);
				Cookie cookie = new Cookie("CU_GET_MCSCHEMA", Integer.toString(key), Application.getMasterEventId());
				boolean showActivity = true;
				// no activity indicator for the timer-triggered check
				if (7 == key)
				{
					showActivity = false;
				}
				try
				{
					int masterSchemaVersion = StoreMgr.schemaVersionForEvent(Application.getMasterEventId());
					ExecutionContext ectx = CommMgr.execute(showActivity, cookie, "CU_GET_MCSCHEMA", this, new Object[] { Integer.toString(masterSchemaVersion) } );
					// When no context comes back, or sending throws, processSchemaResponse runs at
					// once with a null response, so the flag is cleared and the follow-up for this
					// key still happens.
					if(ectx == null)
					{
						processSchemaResponse(null, cookie);
					}

				}
				catch (Exception e) 
				{
					RenvoliaException.InnerException(e);
					this.processSchemaResponse(null, cookie);
				}
			}
		}
	}

	public void didCheckSchema(int key) {

	}

	/**
	 * Applies a returned schema to the master store, brings the selected event up to the master's
	 * version, and reloads the sync settings if MCSyncObject changed. The in-progress flag is
	 * cleared even for a null response, and the key's follow-up runs in every case.
	 */
	protected void processSchemaResponse(Response response, Cookie request)
	{
		synchronized (lock) 
		{ if(response != null)
		{

			DAOInstanceData data = (DAOInstanceData)response.getRetObject();
			// One-element array used as an out parameter for persistAndApplySchemaToStore, read
			// below.
			boolean[] mcSyncChanged = new boolean[1];
			IDevStore masterStore = StoreMgr.getDevStore(Application.getMasterEventId());
			masterStore.persistAndApplySchemaToStore(data, mcSyncChanged);
			// The event copy comes after the master update because checkSchemaForEvent reads its
			// scripts from the master store.
			if (Application.getSelectedEvent() > 0)
			{
				int eventId = Application.getSelectedEvent();
				this.checkSchemaForEvent(eventId);
			}

			if (mcSyncChanged[0]) 
			{
				this.loadMCSyncObjects();
			}
		}

			this.setSchemaCheckInProgress(false);
		}

		// the cookie's context carries the key the schema check was started with
		int key = Integer.parseInt((request.getContext1()));
		// Key 7 leads to syncCheck on the master event, key 8 to a key-3 sync of the master's
		// types, and key 6 to Application.didCheckSchema; any other key stops here.
		if(7 == key)
		{
			didCheckSchemaOnTimer();
		}
		else if (8 == key)
		{
			didCheckSchemaOnUserAction();
		}
		else if (6 == key)
		{
			Application.didCheckSchema();
		}
	}
	
	/**
	 * Copies missing schema scripts from the master store into an event store when the event's
	 * version is lower. Example: event at 4 and master at 6 gives the master's rows with cVersion
	 * 5 and 6, in ascending order, applied to the event store. Errors are reported and otherwise
	 * ignored.
	 */
	public void checkSchemaForEvent(int eventId) 
	{
		try
		{
			int masterSchemaVersion = StoreMgr.schemaVersionForEvent(Application.getMasterEventId());
			
			int eventSchemaVersion = StoreMgr.schemaVersionForEvent(eventId);

			if (eventSchemaVersion < masterSchemaVersion) {
				
				synchronized (lock) 
				{
					DAOInstanceData data = getSchemaFromMaster(eventSchemaVersion);
					boolean[] mcSyncChanged = new boolean[1];
					IDevStore eventStore = StoreMgr.getDevStore(eventId);
					eventStore.persistAndApplySchemaToStore(data, mcSyncChanged);
					
				}
			}
		}
		catch (Exception e) 
		{
			RenvoliaException.InnerException(e);
		}
	}

	
	DAOADTGroup groupForSchema() {
		DAOADTGroupProperty gpId = DAOADTGroupProperty.groupPropertyWithPropertyIdAndPath(1200015901, null);
		DAOADTGroupProperty gpVersion = DAOADTGroupProperty.groupPropertyWithPropertyIdAndPath(1200015902, null);
		DAOADTGroupProperty gpType = DAOADTGroupProperty.groupPropertyWithPropertyIdAndPath(1200015903, null);
		DAOADTGroupProperty gpScript = DAOADTGroupProperty.groupPropertyWithPropertyIdAndPath(1200015904, null);
		DAOADTGroupProperty gpObjectType = DAOADTGroupProperty.groupPropertyWithPropertyIdAndPath(1200015905, null);
		DAOADTGroupProperty[] fields = { gpId, gpVersion, gpType, gpScript, gpObjectType};
		DAOADTGroup group = DAOADTGroup.groupWithFields(fields);
		return group;
	}


	/**
	 * Reads from the master event's store every MCSchema row newer than schemaVersion, oldest
	 * first, so the scripts apply in version order.
	 */
	DAOInstanceData getSchemaFromMaster(int schemaVersion) {
		String sql = "SELECT cId, cVersion, cType, cScript, cObjectType FROM MCSchema WHERE cVersion > ? ORDER BY cVersion ASC";
		DAOADTGroup group = groupForSchema();
		String[] params = {Integer.toString(schemaVersion)};
		DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, params, Application.getMasterEventId());
		return data;
	}

	
	/**
	 * Picks the types that are due, asks the server which of them changed, and hands the answer to
	 * processSyncCheck. Types always come from the master event's list; the throttle table is
	 * syncROT for the master and syncROT2 for other events. When none are due it continues as
	 * processSyncCheck does for an empty answer.
	 */
	public void syncCheck(int eventId) {
		Integer[] temp_syncObjectIDs = getObjectIdsToSync(Application.getMasterEventId());
		int len = temp_syncObjectIDs.length;
		Vector v = new Vector();
		for (int j = 0; j < len; j++) 
		{
			if (eventId == Application.getMasterEventId())
			{
				// A due type is stamped as run now, so a second check within its interval skips
				// it.
				if(syncROT.canRun(temp_syncObjectIDs[j]))
				{
					syncROT.UpdateRuntime(temp_syncObjectIDs[j]);
					v.addElement(temp_syncObjectIDs[j]);
				}
			}
			else
			{
				if(syncROT2.canRun(temp_syncObjectIDs[j]))
				{
					syncROT2.UpdateRuntime(temp_syncObjectIDs[j]);
					v.addElement(temp_syncObjectIDs[j]);
				}
			}
		}
		// Copying into an exact-length array means getSyncInfo and the request see only the due
		// types.
		Integer[] ot = new Integer[v.size()];
		v.copyInto(ot);
		try {
			// Stored timestamps are read before the forward sync, in the same order as ot.
			String[] ts = getSyncInfo(ot, eventId);
			int userid = Application.getUserId(eventId);
			Cookie cookie = new Cookie("CU_GET_MODIFIED_OBJECTS_INFO", eventId, userid);
			if (eventId == Application.getMasterEventId())
			{
				// Forward sync runs only when this event's table says the forward-sync interval
				// has passed.
				if(syncROT.canFwdSync())
					DoForwardSync(eventId);
			}
			else
			{
				if(syncROT2.canFwdSync())
					DoForwardSync(eventId);
			}
			if(v.size() > 0)
			{
				ExecutionContext ec =  CommMgr.execute(false, cookie, "CU_GET_MODIFIED_OBJECTS_INFO", this, new Object[] { ot, ts });
				if (ec == null) {
					processSyncCheck(null, eventId);
				}
			}
			else
			{
				//check for multi-login
				int selectedEvent = Application.getSelectedEvent();
				// When the master has nothing due and another event is selected with a non-empty
				// user token, the check continues on that event.
				if (Application.getMasterEventId() == eventId && selectedEvent > 0 && Application.getUserToken(selectedEvent) != null && Application.getUserToken(selectedEvent).length() > 0)
				{
					Application.getTheVM().syncCheck(selectedEvent);
				}	
				//check for process sync
				else if(eventId == Application.getMasterEventId())
				{
					// The cycle is over for the master event: the scheduler id is cleared and the
					// sync icon shown.
					this._schedulerThrdId = -1;
					if(Application.getTheLM().getActiveLayout() != null)
						Application.getTheLM().getActiveLayout().getContainer().showSync(true);
				}
				else
				{
					// For a non-master event the counter is raised and processDataSync called with
					// no reply, which lowers it again; from zero this reaches the key-3 finishing
					// step.
					this.syncCounter++;
					processDataSync(3, null, eventId);
				}
			}
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			// A failure is treated like a reply with no changed types.
			processSyncCheck(null, eventId);
		}
	}

	
	/**
	 * Launch-time check over all types for the master's login state, with forward sync first and
	 * the activity indicator shown; no throttling applies. Replies carry the cookie method
	 * syncCheckOnLaunch and go to processSyncCheckOnLaunch.
	 */
	public Response syncCheckOnLaunch(int eventId) {
		Response res = null;
		Integer[] syncObjectIDs = getObjectIdsToSync(Application.getMasterEventId());
		try {
			String[] ts = getSyncInfo(syncObjectIDs, eventId);
			Cookie cookie = new Cookie("syncCheckOnLaunch", eventId);

			DoForwardSync(eventId);
			if (syncObjectIDs.length > 0) // there are syncable objects in MCSyncObject
			{
				ExecutionContext ec = CommMgr.execute(true, cookie, "CU_GET_MODIFIED_OBJECTS_INFO", this, new Object[] { syncObjectIDs, ts });
				if(ec == null)
				{
					processSyncCheckOnLaunch(null, eventId);
				}
			}
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
		return res;
	}

	/**
	 * For the master event or the current event, no reply or no changed types loads the home
	 * screen; otherwise the user chooses between loading home and a key-2 sync whose finishing
	 * step loads home. Any other event id does nothing.
	 */
	void processSyncCheckOnLaunch(Response response, int eventId) {
		
		if (Application.getMasterEventId() == eventId)
		{
			if (response == null) {

				// no objects to sync, proceed normal flow
				Application.loadHomeScreen();
				
			} else {
				Integer[] objectIds = (Integer[]) response.getRetObject();
				if (objectIds == null || objectIds.length == 0) {
					Application.loadHomeScreen();
				} else {
					IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();  
					confirmation.showDialogWithActionCustomText("Some data in the server is not synchronized with your device. This may take a few moments. You can choose to synchronize later by tapping on the icon on the top right.",
							4, new ICallBack() {
								@Override
								public void Call(CallContext callContext, Object data) {

									// A callback value of 1 loads home without syncing; any other
									// value starts the sync with progress shown.
									if ((Integer) data == 1) {
										Application.loadHomeScreen();

									} else {
										try {
											Application.getTheApp().showSyncProgress();
										} catch (Exception e) {
											
										}
										
										Application.getTheApp().showProgress(
												"Downloading, please do not abort. This may take a few moments");
										Application.getTheVM().syncData1(objectIds, 2, eventId);
									}
								}
							}, new String[]{"Sync Now", "Skip"});

				}
			}
		}
		else if (eventId == Application.getCurrentEventId())
		{
			if (response == null) {

				try
				{
					// no objects to sync, proceed normal flow
					Application.getTheLM().Load(Application.getHomeLayoutId(eventId), null, eventId);
				}
				catch (RenvoliaException e) 
				{
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}
				
			} else {
				Integer[] objectIds = (Integer[]) response.getRetObject();
				if (objectIds == null || objectIds.length == 0) {
					try
					{
						
						Application.getTheLM().Load(Application.getHomeLayoutId(eventId), null, eventId);
					}
					catch (RenvoliaException e) 
					{
						RenvoliaException.InnerException(e);
						e.printStackTrace();
					}
				} else {
					IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();  
					confirmation.showDialogWithActionCustomText("Some data in the server is not synchronized with your device. This may take a few moments. You can choose to synchronize later by tapping on the icon on the top right.",
							4, new ICallBack() {
								@Override
								public void Call(CallContext callContext, Object data) {

									// Same choice as for the master event, except that the event's
									// own home layout is loaded.
									if ((Integer) data == 1) {
										try {
											Application.getTheLM().Load(Application.getHomeLayoutId(eventId), null, eventId);
										} catch (RenvoliaException e) {
											RenvoliaException.InnerException(e);
											e.printStackTrace();
										}

									} else {
										Application.getTheApp().showProgress(
												"Downloading, please do not abort. This may take a few moments");
										Application.getTheVM().syncData1(objectIds, 2, eventId);
									}
								}
							}, new String[]{"Sync Now", "Skip"});

				}
			}
		}

	}

	// checks if sync is required or not
	void processSyncCheck(Response response, int eventId) {
		// A null response or an empty list means nothing to sync and follows the same chain as
		// syncCheck: the next logged-in selected event, the end of the cycle for the master, or a
		// counter bump that ends a non-master cycle. Changed types start a sync with key 5 when
		// auto-sync is on, else key 3.
		try
		{
			Integer[] objectIds = null;

			if(response != null)
				objectIds = (Integer[]) response.getRetObject();
			
			if (objectIds == null || objectIds.length == 0)
			{	
				//Check and start sync on the other events if logged in
				int selectedEvent = Application.getSelectedEvent();

				if(Application.getMasterEventId() == eventId && selectedEvent > 0  && Application.getUserToken(selectedEvent)!= null && Application.getUserToken(selectedEvent).length() >0)
				{
					Application.getTheVM().syncCheck(selectedEvent);

				} //checking for multi-login
				else if (eventId == Application.getMasterEventId())
				{
					if(Application.isAutoSyncEnabled())
					{
						this._schedulerThrdId = -1;
					}
					if(Application.getTheLM().getActiveLayout() != null)
						Application.getTheLM().getActiveLayout().getContainer().showSync(true);
				}
				else
				{
					this.syncCounter++;
					processDataSync(3, null, eventId);
				}
			}
			else
			{
				this.syncRequired=true;

				// The UI work is queued through Enqueue: it hides the sync icon and, with
				// auto-sync off, tells the user to refresh.
				Runnable r = new Runnable() {
					@Override
					public void run() {
						if(Application.getTheLM().getActiveLayout()!=null)
						{
							
							Application.getTheLM().getActiveLayout().getContainer().showSync(false);
							IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();  
							if (!Application.isAutoSyncEnabled()) {
								confirmation.showStatus("Please click on refresh icon to synchronize your device");
							}
						}
					}
				};
				Application.getTheApp().Enqueue(r);
				if (Application.isAutoSyncEnabled() == true) 
				{
					if(Application.getTheVM().syncRequired())
						this.syncData1(objectIds, 5, eventId);
				}
				else
				{
					if(Application.getTheVM().syncRequired())
						this.syncData1(objectIds, 3, eventId);
				}
				
			}
		} catch (Exception ex) {
			RenvoliaException.InnerException(ex);

			// On failure the cycle is ended for the scheduler and the sync icon shown again.
			if (Application.isAutoSyncEnabled() == true) {
				this._schedulerThrdId = -1;
			}
			if(Application.getTheLM().getActiveLayout() != null)
				Application.getTheLM().getActiveLayout().getContainer().showSync(true);
		}
	}

	/**
	 * Syncs with key 11 the comma-separated types in the global MCAutoSync_MCObject setting; the
	 * finishing step calls didSyncDataOnSetupEvent with the stored cookie. Example: "30,21" syncs
	 * types 30 and 21, while a setting that splits into at most one entry skips the sync and calls
	 * back at once.
	 */
	public void syncDataOnSetupEvent(int eventId, Cookie cookie) {
		String[] objectsToSync = Utilities.split_Str(StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSync_MCObject(), ",");
		
		if(objectsToSync == null || objectsToSync.length <= 1)
		{
			ADDApp.getApplication().didSyncDataOnSetupEvent(eventId, cookie);
		}
		else
		{
			Integer[] objectIds = new Integer[objectsToSync.length];
			for (int i = 0; i < objectsToSync.length; i++) {
				// parseInt throws on any entry that is not a whole number.
				objectIds[i] = Integer.parseInt(objectsToSync[i]);
			}

			syncCookie = cookie;
			Application.getTheApp().showProgress("Downloading, please do not abort. This may take a few moments");
			syncData(objectIds, 11, cookie.getEventId());
		}
	}

	/**
	 * Pushes local rows with forward sync before pulling server changes for the given types.
	 */
	public void syncData1(Integer[] objectIds, int key, int eventId) {
		Trace.WriteInfo("VM", "syncData - entering");
		DoForwardSync(eventId);
		syncData(objectIds, key, eventId);
	}
	
	/**
	 * Key-4 sync on behalf of a caller, which is notified through syncDelegate when every request
	 * has finished, or at once if a key-4 sync is already running.
	 */
	public void syncDataOnAction(Integer[] objectIds, INotify notify, Cookie cookie) {
		syncDelegate = notify;
		syncCookie = cookie;
		Application.getTheApp().showProgress("");
		syncData(objectIds, 4, cookie.getEventId());
	}

	/**
	 * Key-5 sync with no forward sync first.
	 */
	public void SyncDataOnPN(Integer[] objectIds, int eventId)
	{
		syncData(objectIds, 5, eventId);
	}

	/**
	 * Requests whose replies have not yet been processed; raised per request in syncData(int) and
	 * lowered once per reply in processDataSync2, where reaching zero runs the finishing step.
	 */
	private int syncCounter;

	/**
	 * Starts one CU_GET_MODIFIEDOBJECTS_TS request per type while holding lock. The counter is
	 * reset to 0 first and each per-type call raises it, so the finish waits for every type.
	 * Example: types {30, 21} raise it to 2, and the cycle ends only after both stop returning
	 * pages.
	 */
	private void syncData(Integer[] objectIds, int key, int eventId){
		synchronized (lock) {
			// A second key-4 sync while one is running is refused at once: its caller is notified
			// with a null response and the progress display hidden.
			if (4 == key && syncDelegate != null) {
				if (isUASyncInProgress()) {
					ExecutionContext ctx = new ExecutionContext(syncCookie,
							syncDelegate);
					syncDelegate.Notify(ctx, null);
					Application.getTheApp().hideProgress();
					syncDelegate = null;
					syncCookie = null;
					return;
				} else
				{
					setUASyncInProgress(true);
				}
			} else
				setSyncInProgress(true);
			
			// Key 3 checks connectivity first; offline, the counter is raised and lowered again
			// through processDataSync, so a counter at zero still reaches the finishing step that
			// clears the flags.
			if (key == 3)
			{
				//check ping
				IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
                
				if(!cs.isConnected())
				{
					syncCounter++;
					processDataSync(key, null, eventId);
					Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
					return;
				}
				
			}
			syncCounter = 0;
			
			int size = objectIds.length;

			// Each type's run time is stamped before its request, so syncCheck will not pick it
			// again within its interval.
			if(eventId == Application.getMasterEventId())
			{
				
				for (int i = 0; i < size; i++) {
					syncROT.UpdateRuntime(objectIds[i]);
					this.syncData(objectIds[i].intValue(), key, eventId);
				}
			}
			else
			{
				for (int i = 0; i < size; i++)
				{

					syncROT2.UpdateRuntime(objectIds[i]);
					this.syncData(objectIds[i].intValue(), key, eventId);
				}
			}
		}
	}

	/**
	 * Returns the stored timestamp for each type by index, with "0" for types that have no
	 * versionstore row. Example: {30, 21, null} builds "... id in ('30_0', '21_0')" and, if only
	 * 21 has data "T", returns ["0", "T", null]; slots from the first null on are never filled.
	 */
	public String[] getSyncInfo(Integer[] objectIds, int eventId)
	{
		int length = objectIds.length;
		String[] ts = new String[length];
		StringBuffer buf = new StringBuffer();
		buf.append(VERSIONSELECT);
		buf.append("(");
		int i;
		for (i = 0; i < length; i++)
		{
			if (objectIds[i] == null)
			{
				break;
			}

			buf.append("'");
			buf.append(Integer.toString(objectIds[i].intValue()) + "_0");
			buf.append("'");
			// A separator is written only when another non-null id follows, so no trailing comma
			// appears.
			if(length- 1 != i && objectIds[i+1] != null)
				buf.append(", ");
			ts[i] = "0";
		}
		buf.append(")");

		String sql = buf.toString();
		DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, eventId);
		if (idata.RecordList != null) {
			int size = idata.RecordList.size();
			for (i = 0; i < size; i++) {
				DAOInstanceData row = (DAOInstanceData) idata.RecordList
						.elementAt(i);
				// Column 1 is the versionstore id such as "21_0" and column 2 its data; the part
				// before "_" selects the slot.
				DAOPropertyData prop = (DAOPropertyData) row.DataList.elementAt(1);
				String objectid = prop.Value;
				int id = Integer.parseInt(Utilities.split_Str(objectid, "_")[0]);
				prop = (DAOPropertyData) row.DataList.elementAt(2);
				String version = prop.Value;

				for (int j = 0, len = objectIds.length; j < len; j++) {
					if (objectIds[j] == null) {
						break;
					}

					if (objectIds[j].intValue() == id) {
						// A null version leaves the "0" default in place.
						if (version != null)
							ts[j] = version;
						break;
					}
				}
			}
			return ts;
		} else {
			return ts;
		}
	}

	/**
	 * Copies the leading non-null entries and stops at the first null; null or empty input is
	 * returned as is. Example: [5, 9, null, null] gives [5, 9].
	 */
	Integer[] removeNullsIntgr(Integer[] obj)
	{
		Integer[] ret;
		if(obj == null || obj.length == 0)
			return obj;

		Vector vec = new Vector();
		for (int i = 0; i < obj.length; i++)
		{
			if (obj[i] == null)
			{
				break;
			}

			vec.addElement(obj[i]);
		}

		ret = new Integer[vec.size()];
		vec.copyInto(ret);
		return ret;
	}

	/**
	 * Before the app is enabled only type 23002 is synced; after that the login state of eventId
	 * picks the no-login or the full list, without trailing nulls.
	 */
	Integer[] getObjectIdsToSync(int eventId) {
		if( !Application.AppEnabled())
			return new  Integer[]{Integer.valueOf(23002)};

		if(Application.showLoginScreen( eventId))
		{
			return removeNullsIntgr(syncObjectIdsNoLogin);
		}
		else
		{
			return removeNullsIntgr(syncObjectIds);
		}
	}

	/**
	 * Same choice as getObjectIdsToSync, made over the forward-sync lists.
	 */
	private Integer[] getObjectIdsFwdSync(int eventId)
	{
		if( !Application.AppEnabled())
			return new  Integer[]{Integer.valueOf(23002)};

		if(Application.showLoginScreen( eventId))
		{
			return removeNullsIntgr(syncObjectIdsFwdSyncNoLogin);
		}
		else
		{
			return removeNullsIntgr(syncObjectIdsFwdSync);
		}
	}

	/**
	 * Timestamp sent with one type's request: the versionstore value at "<type>_0", or "0" when
	 * none is stored.
	 */
	private String getSyncInfo(int objectId, int eventId) {
		String versionKey = Integer.toString(objectId) + "_0";
		String ts =	StoreMgr.VersionStore.Get(versionKey,  StoreMgr.getDevStore(eventId));
		String lastModifiedTS;
		if (ts != null) {
			lastModifiedTS = ts;
		} else {
			lastModifiedTS = "0";
		}
		return lastModifiedTS;
	}

	/**
	 * Sends one page request for a type. Every path that makes no request after the counter is
	 * raised calls processDataSync, so each raise is matched by one decrement.
	 */
	private void syncData(int objectId, int key, int eventId) {
		
		try {
			// Before the app is enabled only type 23002 may be requested; other types return here
			// without touching the counter.
			if(!Application.AppEnabled() && objectId != 23002)
				return;


			syncCounter++;
			IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();

			if(!cs.isConnected())
			{
				processDataSync(key, null, eventId);
				// The connection message appears only for key 3 and only when the call above has
				// brought the counter back to zero.
				if(syncCounter == 0 && key == 3)
				{
					Utilities.showDialogOrToast(cs.msg);
				}
				return;
			}
			String lastModifiedTS = getSyncInfo(objectId, eventId);

			int userid = Application.getUserId(eventId);
			// The key is carried as context1 and the user id recorded, so the reply can be matched
			// to its key and user in Notify.
			Cookie cookie = new Cookie("CU_GET_MODIFIEDOBJECTS_TS",
					Integer.toString(key), eventId, userid);
			try {
				ExecutionContext ectx = CommMgr.execute(false, cookie, "CU_GET_MODIFIEDOBJECTS_TS",
						this, new Object[] { Integer.toString(objectId),
						lastModifiedTS });
				if (ectx == null) {
					processDataSync(key, null, eventId);
				}

			} catch (Exception e) {
				RenvoliaException.InnerException(e);
				processDataSync(key, null, eventId);
			}

		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			processDataSync(key, null, eventId);
		}
	}

	void didSyncDataOnSetupEventWIthRequest(int eventId)
	{
		ADDApp.getApplication().didSyncDataOnSetupEvent(eventId, syncCookie);
	}
	/**
	 * Hands one reply to processDataSync2, on a ThreadMgr thread when GetMCSyncAsSynchronous is 0
	 * or on the calling thread when it is 1.
	 */
	void processDataSync(int key, Response resp, int eventId)	{
		
		int syncAsSynchronous= StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCSyncAsSynchronous();

		if(syncAsSynchronous == 0)
		{
			ThreadMgr.Execute(false,
					new Cookie("processDataSync", eventId),
					null, new ProcessSyncResponse(key, eventId, resp));

		}
		else if(syncAsSynchronous == 1)
		{
			processDataSync2(key, resp, eventId);
		}
	}

	/**
	 * Applies one reply, then lowers syncCounter under lock. A reply that fails to apply is still
	 * counted, so one bad page does not hold up the finish. At zero the key picks the finish: 2
	 * loads home, 11 calls the setup-event callback, 4 notifies the action caller, and any other
	 * key ends or continues the cycle.
	 */
	void processDataSync2(int key, Response resp, int eventId) {
		DAOInstanceData[] records = null;
		try
		{
			if (resp != null)
			{
				records = (DAOInstanceData[]) resp.getRetObject();
			}

			processDataSync(records, key, eventId);
		}

		catch (Exception ex) {
			RenvoliaException.InnerException(ex);
			ex.printStackTrace();
			Trace.WriteInfo("Vm.processDataSync", ex.getMessage());
		}
		
		synchronized (lock) {
			syncCounter--;
			if (0 == syncCounter) 
			{
				try 
				{
					Trace.WriteInfo("VM", "syncData - complete");

					// Key 2 comes from the launch dialog; the event's home layout is loaded on the
					// UI queue for the current event, and the general home screen otherwise.
					if (2 == key) 
					{
						syncRequired=false;
						setSyncInProgress(false);
						Runnable r = new Runnable() 
						{
							@Override
							public void run() {
								try
								{ if(eventId == Application.getCurrentEventId())
								{
									Application.getTheApp().stopSyncProgress();
									Application.getTheApp().hideProgress();
									Application.getTheLM().Load( Application.getHomeLayoutId(eventId), null, eventId);
								}
								else
								{
									Application.getTheApp().stopSyncProgress();
									Application.getTheApp().hideProgress();
									Application.loadHomeScreen();
								}
								}
								catch(Exception e)
								{
									RenvoliaException.InnerException(e);
									Trace.WriteInfo("VersionManager.processDataSync", e.getMessage());
									e.printStackTrace();
								}	
							}
						};
						Application.getTheApp().Enqueue(r);
					} 
					else if (11 == key) 
					{
						setSyncInProgress(false);
						Application.getTheApp().hideProgress();
						didSyncDataOnSetupEventWIthRequest(eventId);
					}
					else if (4 == key)
					{
						setUASyncInProgress(false);
						// The context is built now from the current delegate and cookie, while the
						// delegate is read again when the queued runnable runs.
						ExecutionContext ctx = new ExecutionContext(syncCookie, syncDelegate);

						Runnable r = new Runnable() {

							@Override
							public void run() {
								try {
									if (syncDelegate != null)
										syncDelegate.Notify(ctx, null);
								}catch (Exception e)
									{
									RenvoliaException.InnerException(e);
									e.printStackTrace();
									}

								Application.getTheApp().hideProgress();
								syncDelegate = null;
								syncCookie = null;
							}

						};
						Application.getTheApp().Enqueue(r);
						setUASyncInProgress(false);
					}
					else {
						//Check and start sync on the other events if logged in
						int selectedEvent = Application.getSelectedEvent();

						// With the master done and a selected event logged in, the master's list
						// is synced again with key 3 and then the selected event, directly for key
						// 3 or through syncCheck otherwise. This branch returns early, skipping
						// the layout refresh below.
						if (Application.getMasterEventId() == eventId
								&& selectedEvent > 0
								&& Application.getUserToken(selectedEvent) != null
								&& Application.getUserToken(selectedEvent)
								.length() > 0) {
							//Sync the Master Event
							syncData1(getObjectIdsToSync(Application
									.getMasterEventId()), 3, Application
									.getMasterEventId());
							//Now sync the selected Event
							if (key == 3)
								syncData1(getObjectIdsToSync(selectedEvent),
										3, selectedEvent);
							else
								Application.getTheVM().syncCheck(selectedEvent);
							return;
						} else {
							// Otherwise the cycle is over: the flags and scheduler id are cleared
							// and didSyncData runs on the UI queue.
							syncRequired=false;
							_schedulerThrdId = -1;
							setSyncInProgress(false);

							Runnable r = new Runnable() {
								@Override
								public void run() {
									Application.didSyncData(eventId);
									if(Application.getTheLM().getActiveLayout() != null)
										Application.getTheLM().getActiveLayout().getContainer().showSync(true);								
								}
							};
							Application.getTheApp().Enqueue(r);

						}
					}
					// An active layout that has type (4, 3) is refreshed on the UI queue after the
					// finish.
					Layout l = Application.getTheLM().getActiveLayout();
					if (l!= null && l.HasType(4, 3))
					{
						Runnable r = new Runnable() {

							@Override
							public void run() {
								Application.getTheLM().setRefreshLayout(true);
								Application.getTheLM().refreshLayout(null);

							}
						};
						Application.getTheApp().Enqueue(r);

					}

				} catch (Exception ex) {
					RenvoliaException.InnerException(ex);
					Trace.WriteInfo("VersionManager.processDataSync", ex.getMessage());
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Replaces "[name]" markers in each abstract's text with the local path of a stored image.
	 * Column 3 of the abstract row holds the text; each nested row gives a URL in column 1 and a
	 * name in column 2. Example: "see [logo]" with name "logo" stored at path p becomes "see p".
	 */
	private void processAbstracts(DAOInstanceData data, int eventId) 
	{

		if (data == null || data.RecordList == null || data.RecordList.size() == 0) 
		{
			return;
		}
		Enumeration absRow = data.RecordList.elements();
		while (absRow.hasMoreElements()) {
			DAOInstanceData abstractRow = (DAOInstanceData) absRow.nextElement();
			Vector aeoList = abstractRow.RecordList;
			if (aeoList == null || aeoList.size() == 0) {
				continue;
			}
			DAOPropertyData propData = (DAOPropertyData) abstractRow.DataList.elementAt(3);
			String abstractText = propData.Value;
			Enumeration aRow = aeoList.elements();
			while (aRow.hasMoreElements()) {

				DAOInstanceData aeoRow = (DAOInstanceData) aRow.nextElement();
				final String url = ((DAOPropertyData) aeoRow.DataList
						.elementAt(1)).Value;
				final String neutralName = ((DAOPropertyData) aeoRow.DataList
						.elementAt(2)).Value;
				String aeoPath = StoreMgr.getDevStore(eventId).storeImage(url,
						neutralName);

				String format = "[" + neutralName + "]";
				abstractText = Utilities.replace(abstractText, format, aeoPath);

			}
			// The text is written back into the row's own property, so the later updateData stores
			// the rewritten text.
			propData.Value = abstractText;
		}

	}

	/**
	 * Applies one CU_GET_MODIFIEDOBJECTS_TS page. Row 0 of records[0] holds the new timestamp and
	 * then the type; records[1] holds changed rows, records[2] deleted rows and records[3]
	 * notification counts, the last two optional. Fewer than two records ends paging for this
	 * type, since no follow-up request is made.
	 */
	private void processDataSync(DAOInstanceData[] records, int key, int eventId) 
	{
		if (records == null || 2 > records.length) 
		{
			return;
		}
		DAOInstanceData tsData = records[0];
		DAOInstanceData data = records[1];
		Vector versionDataList = ((DAOInstanceData) tsData.RecordList.elementAt(0)).DataList;
		DAOPropertyData tsPropData = (DAOPropertyData) versionDataList.elementAt(0);
		DAOPropertyData otPropData = (DAOPropertyData) versionDataList.elementAt(1);
		String newTS = tsPropData.Value;
		String strObjectId = otPropData.Value;
		int objectId = Integer.parseInt(strObjectId);

		int deviceType = Application.getTheConfigMgr().getIntValue(7);
		int calendarSynEnabled = ActionRequestLocal.getCalendarSyncEnabled(eventId);
		// Calendar updates run only when calendar sync is enabled for the event.
		if (objectId == 12000043 && calendarSynEnabled == 1) 
		{
			ADDEventManager.updateCalendarEventInCalendar(data, eventId);
		}

		if (objectId == 12000129 && calendarSynEnabled == 1) 
		{
			ADDEventManager.updateASHScheduleInCalendar(data, eventId);
		}
		
		// Abstract text is rewritten before updateData, so the stored rows already carry local
		// image paths.
		if (objectId == 12000107) 
		{
			processAbstracts(data, eventId);
		}
		
		if(eventId == Application.getMasterEventId())
			syncROT.UpdateRuntime(Integer.valueOf(strObjectId));
		else
			syncROT2.UpdateRuntime(Integer.valueOf(strObjectId));
		
		syncROT.UpdateRuntime(Integer.valueOf(strObjectId));
		
		Trace.WriteInfo("VM.processDataSync Object ID:", strObjectId);
		// Rows are written only for types with insert SQL; notification counts also need that and
		// a fourth record.
		if (mapUpdateSql.containsKey(strObjectId)) 
		{
			String existsSql = (String)mapExistsSql.get(strObjectId);
			String updateSql = (String)mapUpdateSql.get(strObjectId);
			String updateSql1 = (String)mapUpdateSql1.get(strObjectId);
			updateData(objectId, data, existsSql, updateSql, updateSql1, newTS, eventId);

			if(mapNotificationsSql.containsKey(strObjectId) && records.length > 3)
			{
				DAOInstanceData dd = records[3];
				Vector versionDataList1 = ((DAOInstanceData) dd.RecordList.elementAt(0)).DataList;
				
				String notificationsSql = (String)mapNotificationsSql.get(strObjectId);
				// Example: the type-10058 SQL splits into three statements, and statement i runs
				// with value i of records[3] row 0 as its only argument. A failing statement is
				// printed and the rest still run.
				String[] secondLevelNotificationsSql = Utilities.split_Str(notificationsSql,"@#");
				for (int i = 0; i < secondLevelNotificationsSql.length; i++)
				{
					DAOPropertyData propData = (DAOPropertyData) versionDataList1.elementAt(i);
					String notifCount = propData.Value;
					Vector args = new Vector();
					args.addElement(notifCount);
					try
					{
						StoreMgr.getDevStore(eventId).execRawSql(secondLevelNotificationsSql[i], args, null);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		//Check for deletions
		if (records.length > 2 && mapDeleteSql.containsKey(strObjectId)) 
		{
			// The empty delete SQL stored for types without one skips deletion.
			String deleteSql = (String)mapDeleteSql.get(strObjectId);
			if (deleteSql.length() > 0 ) 
			{
				DAOInstanceData deletedData = records[2];

				// Calendar removal runs before deleteData is applied to the same rows.
				if(objectId == OBJID_CALENDAREVENT || objectId == OBJID_ASH_SCHEDULE) 
				{
					deleteFromGoogleCalendar(objectId, deletedData, eventId);
				}
				deleteData(objectId, deletedData, deleteSql, eventId);
			}
		}

		String oldTS;
		// The new timestamp is stored only after rows are written and deleted; if applying throws,
		// the old timestamp stays and the next request starts from it.
		String versionKey = new StringBuilder(String.valueOf(strObjectId)).append("_0").toString();
		oldTS = StoreMgr.VersionStore.Get(versionKey, StoreMgr.getDevStore(eventId));
		StoreMgr.VersionStore.Persist(versionKey, newTS, StoreMgr.getDevStore(eventId));

		if(objectId == 12000202)
		{
			Application.getTheDM().updateSynchedDataForDocManager(data);
		}
		
		// After storing, several types trigger an Init on the matching Application accessor; type
		// 12000104 reloads the per-type intervals.
		if(objectId == 30)
		{
			StoreMgr.getGlobalConfig(eventId).Init(eventId);
		}
		if(objectId == 10058 && StoreMgr.getGlobalConfig(eventId).CopyApptToCal() 
				&& calendarSynEnabled == 1)
		{
			ADDEventManager.updateAppointmentsInCalendar(data, eventId);
		}
		if(objectId == 20012)
		{
			Application.getTheAM(eventId).Init(eventId);
		}
		if(objectId == 12000104)
		{
			InitializeSyncInterval();
		}
		if(objectId == 12000133)
		{
			Application.getTheEL(eventId).Init(eventId);
		}
		if(objectId == 12000132)
		{
			Application.getTheCP(eventId).Init(eventId);
		}
		if(objectId == 12000214)
		{
			Application.getTheCA(eventId).Init(eventId);
		}
		
		if(objectId == 12000153)
		{
			Application.getTheCM(eventId).init(eventId);
		}
		if(objectId == 23002)
		{
			Application.getTheConM(eventId).Init(eventId);
		}
		/*special handling for Filter object type*/
		if(objectId == 21 && eventId == Application.getMasterEventId())
		{
			// For type 21 on the master event, each row's first column is a filter id, and each
			// positive id is loaded through getTheOfflineHelper.
			if (data != null && data.RecordList != null && data.RecordList.size() > 0)
			{
				for (Object rowDataObj : data.RecordList)
				{
					DAOInstanceData rowData = (DAOInstanceData)rowDataObj;
					if(rowData.DataList != null && rowData.DataList.size() > 0)
					{
						DAOPropertyData propData = (DAOPropertyData)rowData.DataList.elementAt(0);
						int filterId = Integer.parseInt(propData.Value);
						if(filterId > 0)
						{
							Application.getTheOfflineHelper().LoadFromDB(filterId, Application.getMasterEventId());
						}
					}
				}

			}
		}
		
		// Requests the next page with the timestamp just stored; this raises syncCounter before
		// processDataSync2 lowers it for the current page, keeping the cycle open while pages
		// remain. Paging stops when a reply carries fewer than two records.
		syncData(objectId, key, eventId);
	}

	/**
	 * Applies a reply outside the sync cycle: the records go to processObjectSync on
	 * Application.getTheVM(), and failures are reported and printed.
	 */
	public void processObjectSync(Response resp, int eventId) 
	{
		DAOInstanceData[] records = null;
		if (resp != null) {
			records = (DAOInstanceData[]) resp.getRetObject();
		}
		try {
			Application.getTheVM().processObjectSync(records, eventId);
		} catch (Exception ex) {
			RenvoliaException.InnerException(ex);
			ex.printStackTrace();
			Trace.WriteInfo("Composite.processAbstractSync", ex.getMessage());
		}
	}
	
	/**
	 * Writes changed rows only; unlike processDataSync it stores no timestamp, deletes nothing and
	 * requests no further page.
	 */
	public void processObjectSync(DAOInstanceData[] records, int eventId) 
	{
		if (records == null || 2 > records.length) 
		{
			return;
		}
		DAOInstanceData tsData = records[0];
		DAOInstanceData data = records[1];
		Vector versionDataList = ((DAOInstanceData) tsData.RecordList.elementAt(0)).DataList;
		DAOPropertyData otPropData = (DAOPropertyData) versionDataList.elementAt(1);
		String strObjectId = otPropData.Value;
		int objectId = Integer.parseInt(strObjectId);
		
		if (mapUpdateSql.containsKey(strObjectId)) 
		{
			String existsSql = (String)mapExistsSql.get(strObjectId);
			String updateSql = (String)mapUpdateSql.get(strObjectId);
			String updateSql1 = (String)mapUpdateSql1.get(strObjectId);
			updateData(objectId, data, existsSql, updateSql, updateSql1, null, eventId);
		}
	}

	/**
	 * No rows means no store call.
	 */
	private void updateData(int objectId, DAOInstanceData data, String existsSql,
			String updateSql, String updateSql1, String newTS, int eventId) {
		if (data == null || data.RecordList == null
				|| data.RecordList.size() == 0) {
			return;
		}
		StoreMgr.getDevStore(eventId).updateData(objectId, data, existsSql, updateSql, updateSql1);

	}

	private void deleteData(int objectId, DAOInstanceData deletedData, String deleteSql, int eventId) {
		if (deletedData == null || deletedData.RecordList == null || deletedData.RecordList.size() == 0) 
		{
			return;
		}
		StoreMgr.getDevStore(eventId).deleteData(objectId, deletedData, deleteSql);
	}

	private void deleteFromGoogleCalendar(int objectId, DAOInstanceData deletedData, int eventId) {
		if (deletedData == null || deletedData.RecordList == null || deletedData.RecordList.size() == 0) 
		{
			return;
		}
		this.RemoveFromGoogleCalendar(objectId, deletedData, eventId);
	}

	/**
	 * For each deleted row of the given type, with the type in column 0 and the instance id in
	 * column 1, looks up its details with the type's local filter and removes the entry through
	 * ADDEventManager. A missing details result or type column returns from the whole method, so
	 * later rows are not handled.
	 */
	public void RemoveFromGoogleCalendar(int objectId, DAOInstanceData deleteData, int eventId) 
	{
		try {
			for (Object rowDataObj : deleteData.RecordList)
			{
				DAOInstanceData rowData = (DAOInstanceData)rowDataObj;
				DAOPropertyData propDataObjId = (DAOPropertyData)rowData.DataList.elementAt(0);
				DAOPropertyData propDataInstId = (DAOPropertyData)rowData.DataList.elementAt(1);
				int delObjectId = Integer.parseInt(propDataObjId.Value);
				int InstanceId = Integer.parseInt(propDataInstId.Value);
				if(delObjectId == objectId)
				{
					Vector args = new Vector();
					args.addElement(Integer.toString(InstanceId));
					if (objectId == OBJID_CALENDAREVENT) 
					{
						DAOInstanceData calendarEventData = null;
						calendarEventData = FilterRequestLocal.RunFilter(FID_MC_CALENDAREVENT_DETAILS, args, eventId);
						if(calendarEventData != null && calendarEventData.RecordList != null && calendarEventData.RecordList.size() != 0)
						{
							DAOInstanceData calendarEventDataList = (DAOInstanceData)calendarEventData.RecordList.elementAt(0);
							int propIndex = -1;
							int eventObjectType = -1;
							// The type column is found once, in the first row, by property id
							// 1200004204; its value is read from every row and the last one is
							// kept, while the first row is what gets passed on.
							for(int i=0; i < calendarEventData.RecordList.size(); i++)
							{
								DAOInstanceData calendarEventRow = (DAOInstanceData)calendarEventData.RecordList.elementAt(i);
								if(-1 == propIndex)
								{
									for(int j=0; j < calendarEventRow.DataList.size(); j++)
									{
										DAOPropertyData propData = (DAOPropertyData)calendarEventRow.DataList.elementAt(j);
										if (propData.Id == 1200004204)
										{
											propIndex = j;
											break;
										}
									}

									if(-1 == propIndex)
									{
										return;
									}
								}

								DAOPropertyData propData = (DAOPropertyData)calendarEventRow.DataList.elementAt(propIndex);
								eventObjectType = Integer.parseInt(propData.Value);

							}
							ADDEventManager.RemoveFromGoogleCalendar(eventObjectType, calendarEventDataList, eventId);
						}
						else
						{
							return;
						}

					}
					else if (objectId == OBJID_ASH_SCHEDULE) 
					{
						DAOInstanceData ashScheduleData = null;
						ashScheduleData = FilterRequestLocal.RunFilter(FID_MC_ASHSCHEDULE_DETAILS, args, eventId);
						if(ashScheduleData != null && ashScheduleData.RecordList  != null && ashScheduleData.RecordList.size() != 0)
						{
							DAOInstanceData ashScheduleDataList = (DAOInstanceData)ashScheduleData.RecordList.elementAt(0);
							// Schedule rows are passed with the fixed type 12000111 instead of a
							// type read from the details.
							ADDEventManager.RemoveFromGoogleCalendar(12000111, ashScheduleDataList, eventId);
						}
						else
						{
							return;
						}
					}
				}
			}
		}
		catch (Exception ex) {
			RenvoliaException.InnerException(ex);
			Trace.WriteInfo("VersionManager.RemoveFromGoogleCalendar", ex.getMessage());
			ex.printStackTrace();
		}

	}
	/**
	 * Scheduler entry point: only when connected and auto-sync is on, it records the id and starts
	 * the key-7 schema check, which leads to syncCheck on the master event.
	 */
	@Override
	public void runTask(long id) 
	{
		IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
		if (cs.isConnected() && Application.isAutoSyncEnabled() == true)
		{
			this._schedulerThrdId = id;
			checkSchemaOnTimer();
		}
	}
	
	protected void checkSchemaOnTimer() {
			this.checkSchemaWithKey(7);
	}
	
	protected void didCheckSchemaOnTimer() {
			Application.getTheVM().syncCheck(Application.getMasterEventId());
	}
	/**
	 * Returns the id from runTask while a cycle runs, and -1 after one ends.
	 */
	@Override
	public long getSchdeulerThrdId()
	{
		return this._schedulerThrdId;
	}

	/**
	 * Each flag is read and written under its own monitor, so these accessors never wait on lock.
	 */
	public void setSyncInProgress(boolean syncInProgress) {
		synchronized (SyncProgresslock) {
			this.syncInProgress = syncInProgress;
		}
	}

	public boolean isSyncInProgress() {
		synchronized (SyncProgresslock) {
			return this.syncInProgress;
		}
	}
	

	public void setUASyncInProgress(boolean UAsyncInProgress) {
		synchronized (UASyncProgresslock) {
			this.UAsyncInProgress = UAsyncInProgress;
		}
	}

	public boolean isUASyncInProgress() {
		synchronized (UASyncProgresslock) {
			return this.UAsyncInProgress;
		}
	}

	protected void setSchemaCheckInProgress(boolean schemaCheckInProgress) {
		synchronized (SchemaCheckProgressLock) {
			this.schemaCheckInProgress = schemaCheckInProgress;
		}
	}

	protected boolean isSchemaCheckInProgress() {
		synchronized (SchemaCheckProgressLock) {
			return this.schemaCheckInProgress;
		}
	}
	
	
	/**
	 * Set and cleared inside ForwardSyncWithCookie under fwdsynclock, apart from the constructor's
	 * initial reset.
	 */
	private boolean fwdsyncInProgress;

	/**
	 * Carries one reply to a ThreadMgr thread and runs processDataSync2 there on
	 * Application.getTheVM().
	 */
	class ProcessSyncResponse implements IRunnable {
				int _key;
				Response _response;
				int _eventId;

				public ProcessSyncResponse(int key, int eventId, Response resp) {
					_key = key;
					_response = resp;
					_eventId = eventId;

		}
				
				@Override
				public Response Run() {
					Application.getTheVM().processDataSync2(_key, _response, _eventId);
					return null;
		}

			}
	
	/**
	 * Per-type time of the last request, plus the time of the last forward sync, for one group of
	 * events. Every method synchronises on the static VersionMgr.lock, so both tables share one
	 * monitor, and swallows exceptions.
	 */
	class SyncRunningObjTable
	{
		private Hashtable mapobjsyncRuntime = new Hashtable();
		private Date fwdsyncRuntime = null;
		/**
		 * True when no forward sync was recorded or when now is at or after the last one plus the
		 * global forward-sync interval in seconds; any exception also yields true.
		 */
		public boolean canFwdSync()
		{
			boolean z = false;
			z = true;
			try
			{
				synchronized(VersionMgr.lock)
				{
					if(fwdsyncRuntime != null)
					{
						Date now = new Date();
						Calendar cal = Calendar.getInstance();
						cal.setTime(fwdsyncRuntime);
						long interval = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCFSyncInterval();
						long t = fwdsyncRuntime.getTime();
						t += (1000 * interval);
						cal.setTime(new Date(t));
						Calendar calNow = Calendar.getInstance();
						if (!calNow.equals(cal) && !calNow.after(cal))
						{
							z = false;
						}
					}

				}
			}
			catch(Exception e)
			{

			}
			return z;

		}

		/**
		 * True when the type was never stamped or its interval has passed. Example: stamped at
		 * 10:00:00 with interval 300, the type is refused until 10:05:00. Any exception yields
		 * true.
		 */
		public boolean canRun(Integer ot)
		{
			boolean z = false;
			z = true;
			try
			{
				synchronized(VersionMgr.lock)
				{
					if (mapobjsyncRuntime.containsKey(ot))
					{

						Date dt = (Date)mapobjsyncRuntime.get(ot);
						Date now = new Date();
						Calendar cal = Calendar.getInstance();
						cal.setTime(dt);
						// Calls back into the enclosing VersionMgr, whose own use of lock is
						// reentrant with the monitor held here.
						long interval = VersionMgr.this.getSyncIntervalForObject(ot);
						long t = dt.getTime();
						t += (1000 * interval);
						cal.setTime(new Date(t));
						Calendar calNow = Calendar.getInstance();
						if (!calNow.equals(cal) && !calNow.after(cal))
						{
							z = false;
						}
					}

				}
			}
			catch(Exception e)
			{

			}
			return z;

		}
		public void UpdateFwdSyncRuntime()
		{
			try
			{
				synchronized(VersionMgr.lock)
				{
					Date dtNow = new Date();
					fwdsyncRuntime = dtNow;	
				}
			}
			catch(Exception e)
			{

			}

		}
		public void UpdateRuntime(Integer ot)
		{
			try
			{
				synchronized(VersionMgr.lock)
				{
					Date dtNow = new Date();
					mapobjsyncRuntime.put(ot, dtNow);	
				}
			}
			catch(Exception e)
			{

			}
		}

		/**
		 * Sets every stamped type to the epoch, so the next canRun returns true for each;
		 * unstamped types already pass.
		 */
		public void resetObjSyncRuntime()
		{
			try
			{
				synchronized(VersionMgr.lock)
				{
					Enumeration e = mapobjsyncRuntime.keys();
					while (e.hasMoreElements())
					{
						mapobjsyncRuntime.put(e.nextElement(), new Date(0));
					}
				}
			}
			catch(Exception e)
			{

			}

		}

	}

	/**
	 * Pairs a reply with its context so VersionRequests can read the key and event id from the
	 * cookie.
	 */
	private class ctxResp
	{
		ExecutionContext ctx;
		Response resp;
		ctxResp(ExecutionContext ctx, Response resp)
		{
			this.ctx = ctx;
			this.resp = resp;
		}
	}

	/**
	 * Exposes the master event's table to callers outside this class.
	 */
	public SyncRunningObjTable getSyncROT()
	{
		return syncROT;
	}
	
	/**
	 * Worker loop used when config value 7 is 2: takes queued replies one at a time and processes
	 * each with the key and event id from its cookie. An exception that leaves the loop ends it,
	 * after which queued replies are no longer processed.
	 */
	class VersionRequests implements IRunnable {
		
		@Override
		public Response Run(){
			try
			{
				
				while (true)
				{
					ctxResp ctxresp = (ctxResp)_blockingQueue.dequeue();
					Cookie cookie = (Cookie) ctxresp.ctx.getCookie();
					int key = Integer.parseInt(cookie.getContext1());
					Application.getTheVM().processDataSync(key, ctxresp.resp, cookie.getEventId());
					
				}
				
			}catch (InterruptedException iex) {
				RenvoliaException.InnerException(iex);
				Trace.WriteInfo("VersionManager.VersionRequests.Run", iex.getMessage());
				iex.printStackTrace();
			} catch (Exception ex) {
				RenvoliaException.InnerException(ex);
				Trace.WriteInfo("VersionManager.VersionRequests.Run", ex.getMessage());
				ex.printStackTrace();
			}
			
			return null;
		}
		
	}
	/**
	 * Set in the constructor; its only use here is as the enclosing instance for VersionInfo.
	 */
	StoreMgr.VersionStore sMgr;
	
}

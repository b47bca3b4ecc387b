/*
 * Tracks notification counts per id. refresh loads id definitions, each a local SQL query plus a
 * device bitmask, from the event's global config into notificationsList. refreshCounts then runs
 * each id's SQL locally when the device matches, and batches the others into one
 * EZREADER_RUN_FILTER request. Notify handles the reply, fills the same notifCounts map and
 * rebuilds the menu. Without a prior refresh every id is unknown and stored as 0.
 * fetchCountsCached sums notifCounts, or returns per-event push counts for EVT-prefixed keys.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.Menu;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * keeps notification counts, computed locally or fetched from the server
 */
public class NotifyMgr implements INotify
{

	/**
	 * hasNotifications reports whether this holds any records; it is null until set.
	 */
	Vector notifications = null;
	DAOFilterRunInfo runInfo = null;
	/**
	 * Definitions keyed by ID, with the same case as in the config JSON.
	 */
	Hashtable notificationsList = new Hashtable();
	/**
	 * Counts keyed by lower-cased id, filled both by local queries and by Notify;
	 * fetchCountsCached sums from it.
	 */
	Hashtable notifCounts = new Hashtable();
	
	/**
	 * One definition: its local SQL and a device bitmask that decides whether that SQL may run on
	 * this device.
	 */
	class Notifications{
		private String id=null,localSql=null;
		private int devices=0,count=0;
		Notifications(String id,String sql,int devices,int count) {
			this.id = id;
			this.localSql=sql;
			this.devices=devices;
			this.count=count;
			
		}
	}
	/**
	 * Parses a JSON array of objects with string fields ID, LS, DV and C. DV and C must hold
	 * integers, or Integer.parseInt throws. Entries are added or replaced by ID but never removed.
	 * A JSONException stops the loop and keeps the entries parsed before it.
	 */
	private void getNotificationsLists(int eventId) {
		String notificationsJson = StoreMgr.getGlobalConfig(eventId).GetMCNotifications();
		if(notificationsJson != null && !notificationsJson.equals(""))
		{
			try
			{
				JSONArray jarr = new JSONArray(notificationsJson);
				for (int i = 0; i < jarr.length(); i++) 
				{
					JSONObject jsonObject = new JSONObject(jarr.get(i).toString());
					Notifications notif = new Notifications(jsonObject.getString("ID"),jsonObject.getString("LS") ,Integer.parseInt(jsonObject.getString("DV")),Integer.parseInt(jsonObject.getString("C")));
					notificationsList.put(jsonObject.getString("ID"), notif);
				}
			}catch(JSONException e)
			{
				RenvoliaException.InnerException(e);
			}
			
		}
	}
	
	/**
	 * Example: for "a,b,c" where only b fails the device check, a and c are stored from local
	 * queries and one online request is sent for "b". Empty items from doubled commas are skipped.
	 */
	public void refreshCounts(String idsCSV, Object obj,int eventId) {
		StringBuffer IdsForOnlineRequestBfr = new StringBuffer();
		String[] ids = Utilities.split_Str(idsCSV, ",");
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i];
			if(id.equals(""))
				continue;
			int val = refreshCount(id,eventId);
			// -100: no local query for this device, ask the server
			if(val == -100){
				IdsForOnlineRequestBfr.append(id+",");
			}
			else{
				notifCounts.put(id.toLowerCase(), new Integer(val));
			}
		}
		
		if(IdsForOnlineRequestBfr.length() > 0)
		{
			// Drops the trailing comma left by the loop.
			IdsForOnlineRequestBfr.deleteCharAt(IdsForOnlineRequestBfr.length()-1);
			refreshCountOnline(IdsForOnlineRequestBfr.toString(), obj,eventId);
		}
		
		
	}
	/**
	 * Returns 0 for an id with no definition and -100 when the device does not match. Otherwise it
	 * returns the first column of the first row of the local SQL result, or "0" when there is
	 * none.
	 */
	public int refreshCount(String id,int eventId) {		
		int i = 0;
		Notifications notif = (Notifications)notificationsList.get(id);
		if(notif != null){
			int deviceType = Application.getTheConfigMgr().getIntValue(7);
			// Every bit of the device type must be set in the mask. Mask 6 with type 2 gives 6&2 =
			// 2, a match; type 1 gives 0, no match.
			if((notif.devices & deviceType) == deviceType){
				String count = Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(notif.localSql, null,eventId), 0, 0, "0");
				if(count!=null)
					i=Integer.parseInt(count);
			}
			else{
				i=-100;
			}
		}
		
		return i;
	}

	/**
	 * Empty input sends nothing. Otherwise all ids travel as one condition value of a single
	 * filter run, whose reply is handled in Notify.
	 */
	public void refreshCountOnline(String idsCSV, Object obj,int eventId) {
		
		if(idsCSV.length() == 0)
			return;
		
		DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
		runInfo.FilterId = 12001826;
		try
		{
		runInfo.ConditionValues = new Vector(1);
		runInfo.ConditionValues.addElement(Utilities.prepareCondition(1, idsCSV));
		Cookie cookie = new Cookie("EZREADER_RUN_FILTER", null, obj,eventId);		
		CommMgr.execute(false, cookie , "EZREADER_RUN_FILTER",this,new Object[]{runInfo});
		}
		catch(Exception e){RenvoliaException.InnerException(e);}
	}
	
	public int fetchCountsCached(String idsCSV)
	{
		// EVT-prefixed keys ask for an event's push count instead. "EVT" means the current event
		// and "EVTS" means -1. "EVTGC<n>" means the event id stored under global config key n of
		// the master event.
		if(idsCSV.startsWith("EVT"))
		{
			int pollEventId = 0;
			if(idsCSV.equals("EVT"))
			{
				pollEventId = Application.getCurrentEventId();
			}
			else if(idsCSV.equals("EVTS"))
			{
				pollEventId = -1;
			}
			else if(idsCSV.indexOf("EVTGC") != -1){
				// Example: "EVTGC15".split("EVTGC") yields "" and "15", so key "15" is read.
				String[] evtArr = idsCSV.split("EVTGC");
				if(evtArr!= null && evtArr.length>1){
					int gcId = Integer.parseInt(evtArr[1]);
					pollEventId = Integer.parseInt(StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue(Integer.toString(gcId)));
				}
			}
			
			// A zero event id, as for "EVTX", falls through to the plain sum below.
			if(pollEventId != 0)
			{
				String eventCountStr = ADDApp.getTheApp().getEventPNCount(String.valueOf(pollEventId));
				int eventCount = Integer.parseInt(eventCountStr);
				return eventCount;
			}
		}
		
		// Ids are lower-cased to match notifCounts, and ids with no stored count add nothing, so
		// "a,b" with a=3 and b unknown returns 3.
		String[] ids = Utilities.split_Str(idsCSV, ",");
		int totalCount = 0;
		for (int i = 0; i < ids.length; i++) 
		{
			String id = ids[i];
			Object val = notifCounts.get(id.toLowerCase());
			if(val != null){
				int count = ((Integer) val).intValue();
				totalCount= totalCount + count;
			}
		}
		return totalCount;
	}

	/**
	 * Same as refresh; no counts are computed here.
	 */
	public void init(int eventId)
	{
		refresh(eventId);
	}

	/**
	 * reloads the notification definitions
	 */
	public void refresh(int eventId)
	{
		getNotificationsLists(eventId);
	}

	public boolean hasNotifications()
	{
			return notifications != null && notifications.size() > 0;
	}

	/**
	 * Opens layout 12000610 for the event; load failures go to RenvoliaException.InnerException.
	 */
	public void showNotifications(int eventId)
	{
		try
		{
			Application.getTheLM().Load(12000610, null,eventId);
		}
		catch (RenvoliaException ex)
		{
			RenvoliaException.InnerException(ex);
		}
	}

	public String getNotificationImage()
	{
		return "notification.png";
	}

	private void getNotificationsFromServer()
	{
		if (Application.getTheLM().getHomeLayoutId() != 0)
		{
			try
			{
				Cookie cookie = new Cookie("EZREADER_RUN_FILTER", -1);
				CommMgr.execute(false, cookie , "EZREADER_RUN_FILTER",this,new Object[]{runInfo});
			}
			catch (Exception ex)
			{
				RenvoliaException.InnerException(ex);
			}
		}
	}

	private void updateNotifications(Response resp)
	{
		ErrorObject err = (ErrorObject)resp.getError();
		int code = err.getErrorCode();
		if(code == 0)
		{
			DAOInstanceData instData = (DAOInstanceData)resp.getRetObject();
			if(instData != null)
			{
				notifications = instData.RecordList;
				Layout activeLayout = Application.getTheLM().getActiveLayout();
				if(activeLayout != null)
				{
					activeLayout.getContainer().showNotification(hasNotifications(), getNotificationImage());
				}
			}
		}
	}

	/**
	 * Handles only EZREADER_RUN_FILTER replies; a reply with a nonzero error code leaves the
	 * counts unchanged.
	 */
	public void Notify(ExecutionContext ctx, Response resp)
	{
		final Cookie cookie = (Cookie) ctx.getCookie();
		String requestName = cookie.getMethod();

		if (requestName.equals("EZREADER_RUN_FILTER"))
		{
			final ErrorObject error = (ErrorObject)resp.getError();
			
			if(error.getErrorCode()==0){
				DAOInstanceData instData = (DAOInstanceData)resp.getRetObject();
				for(int i=0;i< instData.RecordList.size();i++){
					DAOInstanceData instPropData = (DAOInstanceData)instData.RecordList.elementAt(i);
					// Each record carries the id in its first property and the count in its
					// second. Ids are lower-cased so fetchCountsCached finds them.
					String key = ((DAOPropertyData)instPropData.DataList.elementAt(0)).Value;
					int val = Integer.parseInt(((DAOPropertyData)instPropData.DataList.elementAt(1)).Value);
					notifCounts.put(key.toLowerCase(), new Integer(val));
				}
			
				try
				{
					// The cookie's second context is rebuilt as a Menu when present. A wrong type
					// throws ClassCastException, which the catch below passes to InnerException.
					Composite x=(Composite) cookie.getContext2();
					if(x !=null){
						((Menu)cookie.getContext2()).ReCreateGridMenu();
					}
				}
				catch (Exception e)
				{
					RenvoliaException.InnerException(e);
				}
			}
		}
	}
}

/*
 * Receives push-registration and push-message intents from the broadcast receiver and handles each
 * on the service's worker thread. runIntentInService acquires a shared partial wake lock before
 * starting the service, and onHandleIntent releases it in a finally block once the intent has been
 * dispatched by action. Registration results, removals and errors are forwarded to the application
 * through handlePNRegRequest with codes 0, 1 and -1, always for the master event. A message
 * carrying a conference id sets a reset flag in shared preferences, triggers a data sync keyed by
 * the collapse key, and then either queues an in-app alert dialog when the app is visible or posts
 * a system notification that reopens the main activity.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.VersionMgr;

/**
 * Handles GCM registration and message intents while holding a wake lock.
 */

public  class ADDGCMIntentService extends IntentService {

	/**
	 * The class object serves as the monitor guarding lazy creation and release of the static wake
	 * lock shared by all instances.
	 */
	private static final Object LOCK = ADDGCMIntentService.class;
	private static PowerManager.WakeLock sWakeLock;
	NotificationManager notificationManager=null;

	public ADDGCMIntentService()
	{
		super("test");
		// Taken from the application only when it exists; otherwise the manager is looked up from
		// the system service just before posting.
		if(Application.getTheApp() != null)
			notificationManager = ADDApp.getTheApp().getNotificationManager();
	}

	public ADDGCMIntentService(String name) {
		super(name);
		if(Application.getTheApp() != null)
			notificationManager = ADDApp.getTheApp().getNotificationManager();
	}

	/**
	 * Called from the broadcast receiver.
	 * <p>
	 * Acquires a wake lock and starts this service to process the received intent.
	 */
	static void runIntentInService(Context context, Intent intent) {
		synchronized (LOCK) {
			// Created once per process and reused; acquire runs outside the synchronized block.
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "gcm_wakelock");
			}
		}
		sWakeLock.acquire();		
		// Redirects the intent to this service class whatever component it originally named.
		intent.setClassName(context, ADDGCMIntentService.class.getName()); 
		context.startService(intent);
	}

	@Override
	public final void onHandleIntent(Intent intent) {
		try {
			String action = intent.getAction();
			// Any action other than these two is ignored, but the finally block still releases the
			// wake lock.
			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistration(intent);
			} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
				onMessage(this, intent);
			}
		} finally {
			synchronized (LOCK) {
				if (sWakeLock != null) {
					sWakeLock.release();
				}
			}
		}
	}

	protected void handleRegistration(Intent intent)
	{
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
		// The three extras are checked independently, so one intent can trigger more than one
		// callback.
		if (registrationId != null) 
		{
			onRegistered(this, registrationId);
		}
		if (unregistered != null)
		{
			onUnregistered(this,registrationId);
		}
		if (error != null) 
		{
			onError(this, error);
			// The error is always forwarded; only the log line is skipped for
			// SERVICE_NOT_AVAILABLE.
			if(!"SERVICE_NOT_AVAILABLE".equals(error))
				Log.e("handleRegistration", "Received error: " + error);
		}
	}


	/**
	 * Code 0 reports a new registration id, with -1 in the third argument and the master event id.
	 */
	protected void onRegistered(Context context, String regId) {
		if(Application.getTheApp() != null)
			Application.getTheApp().handlePNRegRequest(0, regId, -1, Application.getMasterEventId());
	}

	protected void onUnregistered(Context context, String regId) {
		if(Application.getTheApp() != null)
			Application.getTheApp().handlePNRegRequest(1, regId, -1, Application.getMasterEventId());
	}

	protected void onError(Context context, String errorId) 
	{
		if(Application.getTheApp() != null)
			Application.getTheApp().handlePNRegRequest(-1, errorId, -1, Application.getMasterEventId());
	}
	/**
	 * Forwards like onError and reports true.
	 */
	protected boolean onRecoverableError(Context context, String errorId) 
	{
		if(Application.getTheApp() != null)
			Application.getTheApp().handlePNRegRequest(-1, errorId.toString(), -1, Application.getMasterEventId());
		return true;
	}
	/**
	 * Callback whose Call does nothing.
	 */
	class MessageCallBack implements ICallBack {
		public void Call(CallContext callContext, Object data) {
		}
	}

	protected void onMessage(Context context, Intent intent)
	{	
		Log.e("onMessage", "---------------------Received Message-----------------------------");
		String title=  (String)intent.getStringExtra("title");
		String message=  (String)intent.getStringExtra("message"); 
		String collapseKey = (String)intent.getStringExtra("collapse_key");
		String str_count=  (String)intent.getStringExtra("count"); 
		String conference =  (String)intent.getStringExtra("conference");
		int count = 0;
		// The count stays 0 when the extra is missing or empty.
		if(str_count != null && !str_count.isEmpty())
			count = Integer.parseInt(str_count);
		// Messages without a conference id are dropped entirely: no flag, no sync and no
		// notification.
		if(conference!=null && !conference.isEmpty())
		{
			SharedPreferences sharedPrefs = getSharedPreferences(getApplicationContext().getPackageName(), 0);
			// commit writes the flag synchronously before the notification is built.
			sharedPrefs.edit().putBoolean(ConstantString.Misc.Reset_PN_COUNT, true).commit();
			addNotification(title, message,collapseKey,Integer.parseInt(conference), count);
		}
	}

	@SuppressWarnings("deprecation")
	private void addNotification(final String title, final String message, String collapseKey, final int eventID, final int count) {

		boolean appInFG = false;
		Activity act = null;
		try
		{
			// Prefers the current screen activity and falls back to the application's activity;
			// the app counts as foreground only if isActVisible says so.
			act = ADDScreenActivity._currentActivity==null ? ADDApp.getTheApp().getActivity() : ADDScreenActivity._currentActivity;
			if(act!=null && act instanceof ADDActivity)
			{
				appInFG = ADDApp.isActVisible();
			}
			else if(act!=null && act instanceof ADDScreenActivity)
			{
				appInFG = ADDApp.isActVisible();
			}
		}
		catch(Exception ex){ }

		try
		{
			// When a notification is received we show it in the notification bar
			// The notification bar is accessed using the NotificationManager
			String ns = Context.NOTIFICATION_SERVICE;

			Intent notificationIntent;

			Context context = getApplicationContext();

			long when = System.currentTimeMillis();

			// 7 combines Notification's sound, vibrate and lights default flags.
			int defaults = 7;
			if(appInFG == true)
			{
				defaults |= 0x10;
			}

			final Activity dlgactivity = act;
			android.support.v4.app.NotificationCompat.Builder nbuilder=null;	
			nbuilder = new NotificationCompat.Builder(ADDGCMIntentService.this)
			.setSmallIcon(ADDUtil.getResource("app_icon.PNG"))
			.setContentTitle(title)
			.setContentText(message)
			.setNumber(count)
			.setWhen(when)
			.setTicker(title)
			.setDefaults(defaults)
			.setVibrate(new long[] {0, 100, 200, 300}); 

			try {
				
				// The key is parsed before the length check, so a missing or non-numeric collapse
				// key throws here and the catch below skips the sync; the notification still
				// follows.
				Integer[] syncObjects = new Integer[1];
				syncObjects[0] = Integer.valueOf(collapseKey);
				VersionMgr versionMgr = Application.getTheVM();
				if(collapseKey!=null && collapseKey.length()>0 )
				{
					// When the version manager is not yet available, the object sync is queued as
					// pending for the event instead.
					if(versionMgr!=null)
						versionMgr.SyncDataOnPN(syncObjects, eventID);
					else
						Application.addPendingObjectSync(Integer.parseInt(collapseKey), eventID);
				}

			} catch (Exception ex) {
				Log.e("--------Renvolia Exception--------", "custom " + ex.getMessage());
			}

			Notification notification;
			if(appInFG == true)
			{
				try
				{ 
					// Before the dialog is shown, push counts are refreshed for the event of the
					// active layout; failures are ignored.
					int currentEventid =Application.getTheLM().getActiveLayout().getEventId();
					Application.getTheApp().GetDeviceFactory().ResetPN(currentEventid, false);
				}
				catch(Exception ex){ }
				Runnable r = new Runnable() 
				{
					public void run() 
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(dlgactivity);
						builder.setMessage(title + "\n" + message)
						.setCancelable(true)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				};
				// The dialog is queued through the application rather than shown from this worker
				// thread, and nothing is shown when no application exists.
				if (Application.getTheApp()!= null)
					Application.getTheApp().Enqueue(r);
			}
			else
			{
				// Reset the top-level activity i.e. Application in our case
				notificationIntent = new Intent(context, ADDActivity.class);
			
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 		
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);			

				PendingIntent contentIntent = null;
				if(notificationIntent!=null)
				{
					// Request code 0 and no flags.
					contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
					nbuilder.setContentIntent(contentIntent);	

				}
				// Alert and conference-message collapse keys get their own ids, so each kind
				// replaces only its own earlier notification; all other keys share the default id.
				int notifId = ADDConstants.CustomR.id.CK_notifId();
				if(String.valueOf(Constants.ObjectIds.OBJID_CEALERT).equals(collapseKey))
				{
					notifId = ADDConstants.CustomR.id.CK_ancId();
				}
				else if(String.valueOf(Constants.ObjectIds.OBJID_CONF_MESSAGE).equals(collapseKey))
				{
					notifId = ADDConstants.CustomR.id.CK_msgId();
				}
				 notification = nbuilder.build();
				// The count is set again on the built notification, and sound and vibrate are
				// added on top of the builder defaults.
				notification.number = count;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE; 
				if(appInFG == true)
				{
					 notification.defaults |= 0x10;
				}
				// Pass the notification to the NotificationManager:
				 if(notificationManager==null)
		        	   notificationManager = (NotificationManager) context.getSystemService(ns);
				notificationManager.notify(notifId, notification);
			}
		}
		catch(Exception e)
		{
			// Any failure while building or posting is logged and reported, not rethrown.
			Log.e("--------Renvolia Exception--------", "custom" + e.getMessage());
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}
}

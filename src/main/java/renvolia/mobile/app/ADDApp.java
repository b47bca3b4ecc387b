/*
 * Application object that holds app-wide state and implements the framework's device callbacks
 * (IDevApp) and response callback (INotify). onCreate records the singleton and loads libraries. A
 * later setActivity runs Init, which on its first pass builds the device info, factory, main
 * handler, framework Application and screen stack, and on later passes resets the framework's home
 * screen and active layout. Most state is static and shared by every caller. handlePNRegRequest
 * sends push registration, Notify writes its result to shared preferences, and getEventPNCount
 * reads per-event counts from the same preferences file.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICustomRunnable;
import renvolia.mobile.framework.IDevApp;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.common.IDevInfo;

import com.google.android.gcm.GCMRegistrar;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

public class ADDApp extends Application implements IDevApp, INotify 
{
	/**
	 * Decides which branch Init takes; setActivity2 clears it to force the first-time branch
	 * again.
	 */
	private static boolean init = false;
	/**
	 * Set in onCreate before anything else, so getTheApp is usable by the time libraries load.
	 */
	private static ADDApp theApp;
	/**
	 * Main-thread handler used by Enqueue and EnqueueAndWait; both create it lazily if Init has
	 * not run yet.
	 */
	private static Handler hdlr;
	private static Vector customStack;
	private static int homeScreenId;	
	protected static boolean isActVisible = false;
	/**
	 * Counters only ever grow, by whatever amount the increment methods are given.
	 */
	private static int actCreateRequests = 0;
	private static int actCreates = 0;
	private static boolean userNavigating = false;
	
	private IDevInfo deviceInfo;
	private IDevFactory classFactory;	

    private Activity activity;
    private Activity TnCactivity;
    
    /**
     * Maps an image source key to a path; get_ImagePath returns null for an unknown key.
     */
    private Hashtable<String, String> imagePath = new Hashtable<String, String>();
    
    private static renvolia.mobile.framework.Application application = null;
    private NotificationManager notificationManager = null;
    
    public void setActivity(Activity activity)
    {
    	this.activity = activity;
        
        
        if (getNotificationManager() == null)
        {
        	   // The notification manager is looked up once and reused on later calls.
        	   setNotificationManager((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        }
        
        // A failing Init is logged and the app is ended after the 3000 ms delay of EnqueueAndWait;
        // the exception is not rethrown.
        try {
                 Init();
            }
            catch(Exception ex)
            {
                   RenvoliaException.InnerException(ex);
            	   getTheApp().EnqueueAndWait(new Runnable() {			
      		             public void run() 
    		             {
    			  		         ADDUtil.EndApp();
    		             }
     	              });	
            }
    }

    /**
     * Unlike setActivity, this clears the init flag and resets ADDMainScreen.ctr to 0 so Init
     * repeats the first-time setup, and any exception reaches the caller.
     */
    public void setActivity2(Activity activity) throws Exception
    {
    	this.activity = activity;
    	ADDApp.setInit(false);
	    ADDMainScreen.ctr = 0;
        Init();
    }

    public void setTnCActivity(Activity activity)
    {
    	TnCactivity = activity;
    }

    public Activity getTnCActivity()
    {
    	return TnCactivity;
    }

    public Activity getActivity()
    {
    	return activity;
    }
    
	@Override
	public void onCreate()
	{
		theApp = this;
		loadLibs();
		super.onCreate();
	}
	
	public void UnInit()
	{
	}
	
	/**
	 * Runs each time an activity is set; only the first pass after the flag is cleared creates new
	 * objects.
	 */
	private void Init() throws Exception
	{
		if (!ADDApp.isInit())
		{
                deviceInfo = new ADDInfo();
                classFactory = new ADDFactory();   
    	
                hdlr = new Handler();

                setApplication(new renvolia.mobile.framework.Application());
                getApplication().init(this);

                customStack = new Vector();
    	        // -1 marks that no home screen has been chosen yet.
    	        homeScreenId  = -1;
    			ADDApp.setInit(true);
		}
		else
		{
			// Reinitialisation path: drop the home screen info, clear the active layout if a
			// layout manager exists, then re-run the framework's second-stage init; any failure
			// ends the app.
			try
    		{
				renvolia.mobile.framework.Application.setHomeScreenInfo(null);
				if ( renvolia.mobile.framework.Application.getTheLM() != null)
    			   renvolia.mobile.framework.Application.getTheLM().setActiveLayout(null);
    			renvolia.mobile.framework.Application.init2();
			}
			catch(Exception ex)
			{
				ADDUtil.EndApp();
			}
		}	
		
		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		
		String appId = pInfo.packageName; //Application Id
		String appVersion = String.valueOf(pInfo.versionCode); //Application Version
		String deviceOS = String.valueOf(android.os.Build.VERSION.SDK_INT); //Device OS
		String deviceMakeAndModel = deviceInfo.getDeviceMakeAndModel(); //Device Make and Model
		
		// Fields are joined with " $ ", giving package name, version code, SDK level and
		// make/model in that order, for example "pkg $ 12 $ 21 $ model".
		this.setAppInfo(String.format("%s $ %s $ %s $ %s", appId, appVersion, deviceOS, deviceMakeAndModel));
		
	}
	
	public String get_ImagePath(String source)
	{
		return getImagePath().get(source);
	}
	
	/**
	 * Needs getActivity to be set, since the package manager is taken from it.
	 */
	public static String getAppName()
	{
		PackageManager pm = getTheApp().getActivity().getPackageManager();
		String s ;
		try
		{
			s = (pm.getApplicationLabel(pm.getApplicationInfo(getTheApp().getPackageName(), PackageManager.GET_META_DATA))).toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			RenvoliaException.InnerException(e);
			e.printStackTrace();
			 // Fallback label used when the package is not found.
			 s = "New Folder";
		}	
		return s;
	}
	
	public static ADDApp getTheApp()
	{
		return theApp;
	}
	
	public static Handler getMainHandler()
	{
		return hdlr;
	}
	
	public static Vector getcustomStack() 
	{
		return customStack;
	}
	
	public static int getHomeScreenId()
	{
		return homeScreenId;
	}
	
	public static void setHomeScreenId(int screenId)
	{
		homeScreenId = screenId;
	}
	
	public IDevInfo getDeviceInfo()
	{
		return deviceInfo;
	}
	
	public IDevFactory GetDeviceFactory()
	{
		return classFactory;
	}
	
	/**
	 * Only the size is consulted: the last element of the static stack is removed, and an empty
	 * stack is left as is.
	 */
	protected static void RemoveScreen(Object currentScreen)
	{		
	     if (getcustomStack().size() == 0)
		        return;
		
		    int indexOfVectorElement=(int)getcustomStack().size()-1;
		    getcustomStack().elementAt(indexOfVectorElement);

		    getcustomStack().removeElementAt(indexOfVectorElement);		
	}
	
	/**
	 * Registers for push messages by sending a REGISTER intent to the push service with this app's
	 * sender id; any failure, including the device or manifest checks, is caught and logged.
	 */
	@Override
	public void registerForPN()
	{
	try
   {
       
          // Make sure the device has the proper dependencies.
          GCMRegistrar.checkDevice(this);
          
         // Make sure the manifest was properly set
         GCMRegistrar.checkManifest(this);
        	// retrieve registrationId, if any   

        	  	
        	SharedPreferences prefs = getSharedPreferences(
                    getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        	prefs.getString(ConstantString.Misc.PUSH_NOTIF_KEY, "");
	        
        	{
        		// register for GCM
				Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
				registrationIntent.setPackage("com.google.android.gsf");	// the push service; Android 5 refuses implicit service intents

         	    //request.
				registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0)); // boilerplate				

				registrationIntent.putExtra("sender", ConstantString.STR_SENDERID_PN);

				startService(registrationIntent);	
        	}		
   }
   catch ( Exception ex)
   {
	 ex.printStackTrace();
	 RenvoliaException.InnerException(ex);
   }		
	}
	
	/*
	 * Usually a Pop is followed by remove.
	 * 1) Pop the current screen after this a back can be carried out without
	 * any effect of current screen
	 * 2) Remove the current scren from stack so that we don't take into
	 * account this screen ever.
	 * Only the removal is done here.
	 */
	protected static void PopAndRemoveScreen(Object currentScreen)
	{
		RemoveScreen(currentScreen);
	}
	

	public void Display(Object Obj) 
	{
	}

	/**
	 * With a null argument the screen recorded in ADDScreenActivity._currentActivity is finished,
	 * if there is one.
	 */
	public void End(Object Obj) 
	{		 
		 if (Obj != null)
		        ((Activity)Obj).finish();
		 else
		 {
				 if (ADDScreenActivity._currentActivity != null)
					 ADDScreenActivity._currentActivity.finish();
		 }
		  
	}

	public void End1(Object Obj) 
	{
	}
	
	public void killProcess()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public void KillTheApp()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public Object getCurrentScreen()
	{
		return ADDScreenActivity._currentActivity;
	}	
	
	public void showProgress(String message)
	{
		ADDScreenActivity.showProgress(message);
	}
	
	public void hideProgress()
	{
		ADDScreenActivity.stopProgress();
	}	
	
    /**
     * Posts r to the main handler to run as soon as possible and returns without waiting.
     */
    public void Enqueue(Runnable r) 
    {
    	if (getMainHandler() == null)
    	     hdlr = new Handler();
        
        ADDApp theApp = (ADDApp)renvolia.mobile.framework.Application.getTheApp();
        getMainHandler().post(r);
    }	
    
    /**
     * Despite the name this does not block: r is posted to run on the main handler after a 3000 ms
     * delay.
     */
    public void EnqueueAndWait(Runnable r)
    {
    	if (getMainHandler() == null)
   	     hdlr = new Handler();
        
       getMainHandler().postDelayed(r, 3000);	
    }
    
    
    /**
     * Starts a scheduled task only once: after runTask stores a thread id, later calls see a value
     * other than -1 and do nothing. Exceptions are traced with their message only.
     */
    public void runTask(ICustomRunnable runnable)
    {
    	try
    	{
    		if ( runnable.getSchdeulerThrdId()  == -1)
    	      {    			
    			long id =  Thread.currentThread().getId();
 			    runnable.runTask(id);
    	      }
    	}
    	catch(Exception ex)
    	{
    		Trace.WriteInfo("Scheduler.run", ex.getMessage());
    	}
    }
    /**
     * Offline mode is checked before the network, so its message wins even when a network is
     * available; a missing or unconnected network gives the coverage message, and success carries
     * an empty message.
     */
    public IDevUtil.ConnectStatus isConnected()
	{
    	IDevUtil.ConnectStatus connectStatus = null;
    	if (!renvolia.mobile.framework.Application.WorkConnected())
    	{
    		connectStatus = new IDevUtil.ConnectStatus(false,"Please disable offline mode and try again");
    	}
    	else 
    	{
		    ConnectivityManager cm = (ConnectivityManager) getTheApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    
		    if (netInfo == null)
		    	connectStatus = new IDevUtil.ConnectStatus(false,"Unable to connect to the server. Please try again when there is network coverage");
		    else if (!netInfo.isConnected())
		    	connectStatus = new IDevUtil.ConnectStatus(false,"Unable to connect to the server. Please try again when there is network coverage");
		    else
		    	connectStatus = new IDevUtil.ConnectStatus(true,"");
    	}
	    return connectStatus;
	}	
    
    private static int lookupHost(String hostname) 
    {
    	  InetAddress inetAddress;
    	  try 
    	  {
    	    inetAddress = InetAddress.getByName(hostname);
    	  } 
    	  catch (UnknownHostException e) 
    	  {
    	    return -1;
    	  }

    	  byte[] addrBytes;
    	  int addr;
    	  addrBytes = inetAddress.getAddress();
    	  // Masking with 0xff keeps bytes above 127 from sign-extending into the higher bits.
    	  addr = ((addrBytes[3] & 0xff) << 24)
    	      | ((addrBytes[2] & 0xff) << 16)
    	      | ((addrBytes[1] & 0xff) << 8)
    	      |  (addrBytes[0] & 0xff);
    	  return addr;
    }	
    
    public boolean isStackableScreen(Object screen)
	{
	     if (screen instanceof ADDScreenActivity || screen instanceof ADDHomeScreenActivity)
			 return true;
		 
		 return false;
	}	
   
    
    
   /**
    * ku copies kd with event time 0 and repeat count 0, keeping the down action, and is passed
    * straight to the current screen's onKeyDown; nothing happens when no screen is current.
    */
   public void SimulateBack()
   {
   	 final KeyEvent kd = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
   	 final KeyEvent ku = new KeyEvent(kd, 0, 0); 

	 if (ADDScreenActivity._currentActivity != null)
		 ADDScreenActivity._currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, ku);
   }	   
   
    
    public void setImagePath(Hashtable<String, String> imagePath)
    {
    	this.imagePath = imagePath;
    }
    
    public Hashtable<String, String> getImagePath()
    {
    	return imagePath;
    }
    
	/**
	 * Matches by layout id against the framework's custom stack, not the static customStack; each
	 * element there is cast to ADDScreenActivity.
	 */
	public int getStackIndex(Object obj)
	{
		if (!(obj instanceof ADDScreenActivity))
			return -1;
		
		int lytID = ((ADDScreenActivity)obj).get_screen().getADDContainer().getLayout().getId();
	    Vector screenActivities = renvolia.mobile.framework.Application.getCustomStack();
		
		for(int i = 0; i < screenActivities.size(); i++)
		{
			if (lytID == ((ADDScreenActivity)screenActivities.elementAt(i)).get_screen().getADDContainer().getLayout().getId())
			    return i;
		}

		return -1;
	}
	
	public void showSyncProgress()
	{
		if (activity == null)
			   return;
		// An already showing dialog is reused and only its settings and message are applied again;
		// otherwise a new one is made for the current activity.
		if ((progressDialog == null) || !progressDialog.isShowing())
			   progressDialog = new ProgressDialog(activity);
		
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Downloading, please do not abort. This may take a few moments");
			progressDialog.show();
	}
	
	 private ProgressDialog progressDialog;
	 
	 public void stopSyncProgress()
	 {
	 	 if (progressDialog != null)
					progressDialog.dismiss();
	 }

	public static void setInit(boolean init) {
		ADDApp.init = init;
	}

	public static boolean isInit() {
		return init;
	}
	
	public void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}	
    
    void alert(String message)
    {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }
    
	
	public static boolean isActVisible() {
		return isActVisible;
	}

	public void setActVisible(boolean val) {
		ADDApp.isActVisible = val;
	}

	public static int getActCreateRequests() {
		return actCreateRequests;
	}

	/**
	 * Adds the argument, not 1, so callers pass the step they want.
	 */
	public static void incrementActCreateRequests(int actCreateRequests) {
		ADDApp.actCreateRequests += actCreateRequests;
	}

	public static int getActCreates() {
		return actCreates;
	}

	public static void incrementActCreates(int actCreates) {
		ADDApp.actCreates += actCreates;
	}
	public static boolean isUserNavigating() {
		return userNavigating;
	}

	public void setUserNavigating(boolean userNavigating) {
		ADDApp.userNavigating = userNavigating;
	}
	/**
	 * Only the push registration response is handled. On a non-zero error code the stored push key
	 * is removed. On success the returned id is saved as PN_REGID, and the regId sent in the
	 * cookie is saved unless it is "-1".
	 */
	public void Notify(ExecutionContext ctx, Response resp) 
	{
		try
		{
			
			Cookie cookie = (Cookie)ctx.getCookie();
			
			//process PN registration request : update local value in sharedpreferences
			if (cookie.getMethod().equals("CU_HANDLE_PNREGISTRATION"))
			{
				
				Integer ret = (Integer) resp.getRetObject();
				ErrorObject err = resp.getError();			
				
				SharedPreferences prefs = getSharedPreferences(
		                getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		        
				
				if (err.getErrorCode()!=0)
				{
					//reset to default
					prefs.edit().remove(ConstantString.Misc.PUSH_NOTIF_KEY).commit();
				}
				else
				{	
					prefs.edit().putString(ConstantString.Misc.PN_REGID, String.valueOf(ret.intValue())).commit();
					
					//check if the extra info is what we were expecting (If user cancelled the operation the extra info will be -1)
					String regId = (String)cookie.getExtra(ConstantString.Misc.PUSH_NOTIF_KEY);
					if (!"-1".equals(regId))
					{
						prefs.edit().putString(ConstantString.Misc.PUSH_NOTIF_KEY, regId).commit();
					}
				}
			}
		}
		catch(Exception ex)
		{
			RenvoliaException.InnerException(ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * This function returns the event pn count for the event
	 * @param eventIdStr - the event for which the pn count is needed. If it is -1, then total event pn count for all events is returned
	 * @return String value of the count. 0 if it 0 or none registered
	 */
	public String getEventPNCount(String eventIdStr)
	{
		// PN_EVS holds space-separated "eventId-count" pairs. With "5-2 7-3", master event 5 and
		// both active, eventId 7 gives "3" and eventId -1 gives "3" as well, because the master's
		// 2 is skipped. Negative ids other than -1, a missing PN_EVS or an absent id give "0".
		int eventId = Integer.parseInt(eventIdStr);
		int badgeCount = 0;
	
		SharedPreferences prefs = getSharedPreferences(
	    		getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
	    
		String evs = prefs.getString(ConstantString.Misc.PN_EVS, null);
		
		if ((eventId < 0 && eventId != -1 ) ||
			evs == null ||
			(eventId > 0 && evs.indexOf(eventId+"-") == -1) )
			badgeCount = 0;
		else
		{
			int masterEventId = renvolia.mobile.framework.Application.getMasterEventId();
			String[] tempEvs = evs.split(" ");
			for (int i=0;i<tempEvs.length;i++)
			{
				// For -1 every pair is visited and summed; for a single id the loop stops after
				// the first matching pair.
				if (tempEvs[i].startsWith(eventId+"-") || eventId == -1) //if the right eventid then get the count.
				{
					String[] eventCount = tempEvs[i].split("-");
					
					//skip events that are not active
					if (! renvolia.mobile.framework.Application.eventIsActive(Integer.parseInt(eventCount[0]))) continue;
					//don't count master event. count only the children
					if (masterEventId != Integer.parseInt(eventCount[0])) 
					badgeCount += Integer.parseInt(eventCount[1]);
					
					//if the request was for just one event, then return
					if (eventId != -1) break;
				}
			}
		}
		return String.valueOf(badgeCount);
	}
	
	/** 
	 * method to send regstration request to server.
	 * @param isDelete : decides whether it is addition or deletion request
	 * @param regId : used when request is for addition.
	 */
	public void handlePNRegRequest(int isDelete,String regId, int userId, int eventId)
	{
	    	// A userId of zero or less is replaced by the framework's user id for the event.
	    	userId = (userId <= 0)? renvolia.mobile.framework.Application.getUserId(eventId):userId;
	        String deviceId;
			Cookie PNRegcookie;
            PNRegcookie = new Cookie("CU_HANDLE_PNREGISTRATION", eventId,userId);
	    	// The regId rides in the cookie so Notify can read it back from the response context
	    	// and store it.
	    	PNRegcookie.addExtra(ConstantString.Misc.PUSH_NOTIF_KEY,regId);
	    	deviceId= getDeviceInfo().getDeviceIMEIId();
	    	SharedPreferences prefs = getSharedPreferences(
                    getPackageName(), Context.MODE_PRIVATE);
	    	// The previously stored registration id, or "0" if none, is sent along with the device
	    	// id, regId and isDelete flag.
	    	String PNRegId = prefs.getString(ConstantString.Misc.PN_REGID, "0");
	    	
	    	try {
	       	    // This app, an INotify, is handed to CommMgr, and the cookie's method name is what
	       	    // Notify matches on; send failures are only printed.
	       	    CommMgr.execute(false,  PNRegcookie, "CU_HANDLE_PNREGISTRATION",ADDApp.getTheApp(),
	       			new Object[]{deviceId,regId,isDelete,PNRegId});	 
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
    }

	public static renvolia.mobile.framework.Application getApplication() {
		return application;
	}

	public static void setApplication(renvolia.mobile.framework.Application application) {
		ADDApp.application = application;
	}

	private String _appInfo = "";
	public String getAppInfo()
	{
		return _appInfo;
	}
	
	public void setAppInfo(String appInfo)
	{
		_appInfo = appInfo;
	}
	
	public void loadLibs()
	{
        ADDStore.loadLibs(this);
	}
	
}

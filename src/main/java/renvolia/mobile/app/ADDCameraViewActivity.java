/*
 * Shows one camera's picture full screen, choosing between the live image URL and a "disabled"
 * image according to a status that a server filter returns. onCreate builds the view and two
 * runnables, then checkCameraStatusInBackground runs checkCameraStatus in an AsyncTask. When the
 * status changes, updateImageInBackground starts a downloader thread. That thread loops, fetching
 * the chosen URL, decoding into the shared bitmap under lock, and posting showImage to the UI
 * handler. While the status is 1, a Timer repeats the check after the least positive minute count
 * from the reply, or five minutes. onPause and onResume park and wake the loop through obj, and
 * onStop or closeViewer clear isViewerActive, cancel the timer and task, and finish.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.io.InputStream;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @ 	This is EZreader Camera view handler for the camera caps
 * 		The camera status is rechecked periodically while the camera is on, and the image
 * 		download is started when the status of the Camera changes
 */

public class ADDCameraViewActivity extends Activity  {

	View _v = null;
	/**
	 * _runnableDownload runs on the thread made by updateImageInBackground, and the download loop
	 * posts _runnableShow to _mHandler.
	 */
	Runnable _runnableDownload = null;
	Runnable _runnableShow =  null;
	ImageView _imView = null;
	boolean firstLaunch = true;

	int cameraId;
	String imageUrl = null;
	String offImageUrl = null;
	Bitmap bitmap = null;
	private Handler _mHandler  = null;

	/**
	 * Starting at -1 means the first check that gets past parsing always differs from its result
	 * (0 or 1), so the first image is always fetched.
	 */
	int cameraStatus;	// 1 - CameraOn, 0 - On Diabled image, -1  - when not retrieved yet
	Timer timerCameraStatus;
	static int CAMERA_CHECK_INTERVAL_MINS = 5;

	/**
	 * Cleared by onStop and closeViewer; the download loop, showImage, updateImageInBackground and
	 * the timer rescheduling all stop acting once it is false.
	 */
	boolean isViewerActive = false;

	boolean isPaused = false;
	/**
	 * Monitor for pausing: the download loop waits on it while isPaused, and onResume and onStop
	 * notify it.
	 */
	Object obj = new Object();
	/**
	 * Only one status task and one downloader thread are kept; both are replaced rather than run
	 * side by side.
	 */
	AsyncTask<Void,Void,Void> asyncTask = null;
	Thread threadDownloader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent currentIntent = getIntent();
		Bundle extras = currentIntent.getExtras();
		
		cameraId = extras.getInt("cameraId");
		extras.getString("title");
		// "path" is the live image URL, used whenever cameraStatus is 1.
		imageUrl = extras.getString("path");
		cameraStatus = -1;
		
		// Created in onCreate on the main thread, so runnables posted from the downloader run on
		// the UI thread.
		_mHandler = new Handler();

		isViewerActive = true;

		// Add image view and prepare the download and show runnables
		prepareViewer();
		// Check camera status now; rescheduled while the camera is on
		checkCameraStatusInBackground();
	}
	
	void prepareViewer()
	{
		
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);

		ll.setBackgroundColor(0xFF000000); // Simulating Full screen as black
		_imView = new ImageView(this);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		layoutParams.gravity = Gravity.CENTER;
		_imView.setLayoutParams(layoutParams);

		ll.addView(_imView);
		setContentView(ll);


		_runnableDownload = new Runnable() { public void run() {

			try {

				// Camera on: live image, otherwise the disabled image
				String path = null;

				// Any status other than 1, including -1 before the first check, selects the off
				// image URL.
				if ( 1 == cameraStatus )
					path = imageUrl;
				else
					path = offImageUrl;

				if ( null != path && 0 != path.length() ) {
					downloadImageFromUrl(path);
				}
			} catch (Exception e) {
				ExceptionThrown(e);
			}
		}};


		// Show image on UI thread
		_runnableShow = new Runnable() { public void run() {

			try {
				showImage();
			} catch (Exception e) {
				ExceptionThrown(e);
			}
		}};
	}
	



	/**
	 * mn is in minutes, so 5 gives 300000 ms; each call adds one one-shot task to the same Timer.
	 */
	void scheduleTimerForCameraStatus(int mn)
	{
		if ( null == timerCameraStatus )
			timerCameraStatus = new Timer();

		timerCameraStatus.schedule(new TimerTask(){
			@Override
			public void run(){
				// Runs on the Timer's thread; checkCameraStatusInBackground moves the work back to
				// the UI thread.
				checkCameraStatusInBackground();
			}
		}, mn * 60 * 1000);
	}


	/**
	 * @ Runs on main UI thread to execute background thread by itself. The background thread checks status
	 * 		Downloads new image if the image status (on/off) changes from previous state.
	 * 		In order to prevent on resume duplicate content downloader thread monitoring camera status
	 * 		Keeps in running state exclusively.
	 */
	void checkCameraStatusInBackground()
	{
		//runOnUiThread will also be called form background thread, hence asyncTask is cancelled before creating
		// new to prevent multiple checkCameraStatus and image downloader thread
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// Cancelling the old task first keeps a single status check in flight even when
				// the timer fires again.
				if ( null != asyncTask ) {
					asyncTask.cancel(true);
					asyncTask = null;
				}

				asyncTask = new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params)
					{
						checkCameraStatus();
						return null;
					}
				};

				asyncTask.execute();
			}
		});

	}
	
	/**
	 * Runs on the AsyncTask thread. newCameraStatus starts at 1, so an error reply or an empty
	 * record list leaves the camera treated as on.
	 */
	void checkCameraStatus()
	{
		int newCameraStatus = 1;
		int scheduleTimerMinutes = 0;
		String offImg = null;
		
		try
		{
			DAOPropertyData PropData;
			long DateNow = System.currentTimeMillis();
			Date dateNow = new Date(DateNow);
			
			TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
			
			// 60 during New York daylight time, otherwise 0; it is sent as the second filter
			// condition.
			int isDst = 0;
			if ( timeZone.inDaylightTime(dateNow))
				isDst = 60;
			
			DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
			runInfo.FilterId = 10325;

			DAOFilterConditionValue cValue1 = new DAOFilterConditionValue();
			cValue1.Ordinal = 1;
			cValue1.Value = Integer.toString(cameraId);

			DAOFilterConditionValue cValue2 = new DAOFilterConditionValue();
			cValue2.Ordinal = 2;
			cValue2.Value = Integer.toString(isDst);

			// Ordinal 1 carries the camera id and ordinal 2 the daylight offset.
			Vector filterVector = new Vector(2);
			filterVector.add(cValue1);
			filterVector.add(cValue2);

			runInfo.ConditionValues = filterVector;
			
			Cookie myCookie = new Cookie("CHECK_CAMERA_STATUS", Application.getMasterEventId());
			
			Object[] myParams = new Object[1];
			myParams[0] = runInfo;

			Response myResponse = CommMgr.executeSynchronous(false, myCookie, "EZREADER_RUN_FILTER", myParams);
			
			ErrorObject errObjLocal = myResponse.getError();
			// A nonzero error code skips parsing: status 1, no off image, and minutes 0, which
			// later becomes the default interval.
			if (errObjLocal.getErrorCode() == 0)
			{
				DAOInstanceData TheData = (DAOInstanceData) myResponse.getRetObject();
				
				if (null == TheData || null == TheData.RecordList || 0 == TheData.RecordList.size())
				{
					newCameraStatus = 1;
					scheduleTimerMinutes = 0;
					offImg = null;
				}
				else
				{
					newCameraStatus = 1;

					// Each record holds the status flag at index 0, the off image at 1 and three
					// candidate minute counts at 2 to 4.
					for (Object objItemRepeat : TheData.RecordList)
					{
						DAOInstanceData daoInstanceRep =  (DAOInstanceData) objItemRepeat;

						PropData = (DAOPropertyData)daoInstanceRep.DataList.elementAt(0);

						// A non-numeric value throws, which the catch below logs, so cameraStatus
						// and offImageUrl keep their previous values.
						if (0 == Integer.parseInt(PropData.Value)) // Disabled
						{
							// Once any record reports disabled, the status stays 0 for the rest of
							// the loop, and offImg comes from the last disabled record.
							newCameraStatus = 0;

							PropData = (DAOPropertyData)daoInstanceRep.DataList.elementAt(1);
							offImg = PropData.Value;

							if (null == offImg || 0 == offImg.length())
								offImg = Application.getTheConfig().getUrl() + "/../" + ConstantString.IMG_CAM_DISABLED;
						}

						Vector minutesArray = new Vector(4); // Candidate minutes until the next status check

						DAOPropertyData minutes1 = (DAOPropertyData)daoInstanceRep.DataList.elementAt(2);
						DAOPropertyData minutes2 = (DAOPropertyData)daoInstanceRep.DataList.elementAt(3);
						DAOPropertyData minutes3 = (DAOPropertyData)daoInstanceRep.DataList.elementAt(4);

						minutesArray.add(scheduleTimerMinutes); // Minutes found in previous records
						minutesArray.add(Integer.parseInt(minutes1.Value));
						minutesArray.add(Integer.parseInt(minutes2.Value));
						minutesArray.add(Integer.parseInt(minutes3.Value));

						// The minimum carries across records: 0 with 15, -1 and 10 gives 10; a
						// later record with 20, 0 and 5 lowers it to 5.
						scheduleTimerMinutes = leastPositiveMinuteInArray(minutesArray);
					}
				}
			}

			// Refresh the image only when the camera status has changed
			int prevCameraStatusVal = cameraStatus;

			offImageUrl = offImg;
			cameraStatus = newCameraStatus;


			// A download starts only on a transition, such as -1 to 1 on the first check or 1 to 0
			// later; a running downloader notices later changes by itself.
			if ( prevCameraStatusVal != cameraStatus ) {
				updateImageInBackground();
			}
		}
		catch (Exception e1)
		{
			// The early return still runs the finally block, which reschedules only if the old
			// status was 1.
			Trace.WriteInfo("checkCameraStatus", e1.getMessage());
			return;
		}
		finally
		{
			// No further checks are scheduled while the camera is off, so status 0 is final for
			// this activity.
			if (1 == cameraStatus)
			{
				// Zero, meaning no positive minutes were found, falls back to
				// CAMERA_CHECK_INTERVAL_MINS.
				final int mn = (0 != scheduleTimerMinutes ? scheduleTimerMinutes : CAMERA_CHECK_INTERVAL_MINS);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// After onStop or closeViewer have nulled the timer, this check stops a
						// new Timer from being created.
						if ( isViewerActive )
							scheduleTimerForCameraStatus(mn); // Check only if On (After x Minute)
						
					}
				});
				
			}
		}
	}

	/**
	 * Returns the smallest value above zero, or 0 if there is none: [0, 15, -1, 10] gives 10.
	 */
	int leastPositiveMinuteInArray(Vector minutesArray)
	{
		int smallest = 0;
		
		for (Object objItem : minutesArray)
		{
			int min = ((Integer)objItem).intValue();

			if ( min > 0 && ( 0 == smallest || min < smallest ) )
			{
				smallest = min;
					
			}
		}
			
		return smallest;
	}
	
	
	void updateImageInBackground()
	{
		if ( isViewerActive )
		{
			int subscriptionStatus = Application.getThePurchaseManager().getSubscriptionStatus();

			// Any subscription status except 1 and -1 finishes the activity instead of
			// downloading.
			if ( 1 != subscriptionStatus && -1 != subscriptionStatus ) 
			{
				closeViewer();
			}
			else
			{
				// Create new only if no downloader thread is running
				if ( null == threadDownloader || !threadDownloader.isAlive() ) {
					// A live thread keeps looping and reselects the URL from cameraStatus on each
					// pass, so it needs no restart.
					threadDownloader = new Thread(_runnableDownload);
					threadDownloader.start();
				}
			}
		}
	}

	/**
	 * Repeats one GET per pass until the viewer is inactive, the subscription lapses or the
	 * selected URL is empty.
	 */
	void downloadImageFromUrl(String linkUrl) {
		

		HttpClient httpClient = null;
		
		httpClient = new DefaultHttpClient();
		
		while(isViewerActive)
		{
			// Wait while paused
			if ( isPaused ) {
				try {
	
					synchronized (obj) {
						// Checking again inside the monitor means a resume that cleared isPaused
						// just before this point does not leave the thread waiting.
						if ( isPaused && isViewerActive )
							obj.wait();
					}
					
				} catch (InterruptedException exi) {
				}
				
				// Still paused after waking means onStop did the notify; continue then meets the
				// false isViewerActive and leaves the loop.
				if ( isPaused )
					continue;
			}

			int subscriptionStatus = Application.getThePurchaseManager().getSubscriptionStatus();
			if ( 1 != subscriptionStatus && -1 != subscriptionStatus ) 
			{
				closeViewer();
				break;
			}
	
			
			InputStream is = null;
	
			try {
	
				// The URL is read anew each pass from the current cameraStatus and URLs.
				String url = ( 1 == cameraStatus ) ? imageUrl : offImageUrl;
				if ( null == url || 0 == url.length() )
					break;
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				HttpEntity httpEntity = null;
	
				if (statusCode == 200) {
					// 200 represents HTTP OK
					
					httpEntity = httpResponse.getEntity();
	
					is = httpEntity.getContent();
					
					// Shares lock with showImage, so the bitmap is not replaced while it is being
					// scaled.
					synchronized (lock) {
						
						bitmap = BitmapFactory.decodeStream(is);
					}
					
					// Show the image on the UI thread
					_mHandler.post(_runnableShow);
					
					
				} 
				else
				{
					
					// Non-200 replies are only logged, and the loop tries again.
					Trace.WriteInfo("DownloadImage error", Integer.toString(statusCode));					
				}
				
				
			} catch (Exception e) {
				
				ExceptionThrown(e);
	
			} finally
			{
				try {
	
					if (is != null) {
						// Closed on every pass, whether the decode succeeded or threw.
						is.close();
						is = null;
					}
				} catch (Exception e) {
				}
				
			}
		}
	}
	
	
	/**
	 * Guards bitmap between the downloader thread and the UI thread.
	 */
	private Object lock = new Object();
	void showImage()
	{
		
		if ( isViewerActive )
		{
			try {
				Bitmap scaledImg = null;
		    	
		    	synchronized (lock) {
		    		
					int screenWidth = getScreenWidth();
					int screenHeight = getScreenHeight();
					
					// Scaling to the current display size on each show follows rotation; a null
					// result from ScaleImg becomes an empty drawable.
					scaledImg = ScaleImg(bitmap, screenWidth, screenHeight);
					

				}

				Drawable dd = new BitmapDrawable(scaledImg);
			
				// Always update the background drawable, instead of image
				_imView.setBackgroundDrawable(dd);
				firstLaunch =  false;
				
			}
			catch (Exception e)
			{
				ExceptionThrown(e);
			}
		}
	}

	
	/**
	 * Width in pixels of the default display for the current orientation.
	 */
	int getScreenWidth()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		display.getHeight();
		
		return width;
	}

	int getScreenHeight()
	{
		
		Display display = getWindowManager().getDefaultDisplay();
		display.getWidth();
		int height = display.getHeight();
		
		return height;
	}

	
	/**
	 * Returns ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, and 0 for any other configuration
	 * value.
	 */
	public int getScreenOrientation(){
	    int orientation = 0;
	    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	        orientation = Configuration.ORIENTATION_PORTRAIT;
	    else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	        orientation = Configuration.ORIENTATION_LANDSCAPE;
	    return(orientation);
	}

	
	/**
	 * Resize image to a given width scaling the height proportionally
	 * @param bmp	-	Input bitmap image
	 * @param targetWidth - Resize image so the width matches this 
	 * @return the resized bitmap, or null if it could not be created
	 */
	public static Bitmap ScaleByWidth(Bitmap bmp, int targetWidth) {
	    
		Bitmap retValue = null;
		
		try
		{
			// A zero width returns null, and exceptions such as a null bitmap are swallowed, also
			// giving null.
			if ( 0 == targetWidth )
				return null;
			
		    int width = bmp.getWidth();
		    int height = bmp.getHeight();
		    int newWidth = targetWidth;
		     

		    // The same factor is used on both axes, so 400x300 at target 800 gives 2.0 and
		    // 800x600.
		    float scaleWidth = ((float) newWidth) / width;
		    float scaleHeight = scaleWidth;

		    Matrix matrix = new Matrix();
		    matrix.postScale(scaleWidth, scaleHeight);

		    Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		    retValue = resizedBitmap;
		}
		catch (Exception e)
		{
			
		}
		
		return retValue;		
	}

	/**
	 * Fits the bitmap inside targetWidth by targetHeight while keeping its aspect ratio; a zero
	 * size or an exception gives null.
	 */
	public static Bitmap ScaleImg(Bitmap bmp, int targetWidth, int targetHeight) {

		Bitmap retValue = null;

		try
		{
			if (0 == targetWidth || 0 == targetHeight)
				return null;

			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int newWidth = targetWidth;
			int newHeight = targetHeight;

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			float scale = scaleWidth;

			// The smaller factor wins: 640x480 into 1080x1920 gives 1.6875 and 4.0, so 1.6875 and
			// 1080x810.
			if (scaleWidth > scaleHeight) {

				scale = scaleHeight;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width,
					height, matrix, true);
			retValue = resizedBitmap;
		}
		catch (Exception e)
		{

		}

		return retValue;
	}

	
	void ExceptionThrown(Exception e)
	{
		
		// Only the message is logged; callers carry on after it.
		Trace.WriteInfo("Exception Thrown", e.getMessage());
		
	}
	
	
	/**
	 * Also called from the downloader and status threads when the subscription lapses, not only
	 * from the UI thread.
	 */
	void closeViewer()
	{
		
		isViewerActive = false;
		
		if ( null != timerCameraStatus ) {
			timerCameraStatus.cancel();
			timerCameraStatus = null;
		}
		
		if ( null != asyncTask ) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		
		finish();
		

	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		if ( isPaused ) {
			
			synchronized( obj )   
			{ 
				// Clearing isPaused inside the monitor before notify lets the woken loop's check
				// see it false and fetch again.
				isPaused = false;
				obj.notify();
			}
			
		}
		
		isPaused = false;
			
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The loop sees this at the start of its next pass, so a request already in flight
		// completes first.
		isPaused = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	
		// Cleared before notify so that a loop woken from its pause wait exits instead of
		// downloading.
		isViewerActive = false;
	
		synchronized( obj )
		{
			obj.notify();
		}

		if ( null != timerCameraStatus ) {
			timerCameraStatus.cancel();
			timerCameraStatus = null;
		}
		
		if ( null != asyncTask ) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		
		// Every stop finishes the activity, so a later visit to the camera starts with a new
		// onCreate.
		finish();
		

	}
	
}

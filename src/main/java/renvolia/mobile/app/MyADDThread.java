/*
 * Runs one DevThread job on a background thread that has its own message loop, then reports the
 * result on the main thread. run prepares a Looper and posts one runnable that calls run1 and then
 * quits the loop, so the thread ends after that single job. run1 may show progress through the
 * main handler, runs the job's runnable, and turns any exception into a general-error Response. It
 * then hides the progress and posts the response to the job's notify callback, or to its
 * slide-menu callback if there is no notify callback.
 */
package renvolia.mobile.app;

import android.os.Handler;
import android.os.Looper;

import renvolia.mobile.framework.DevThread;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.Response;

class MyADDThread extends Thread{
	
	Handler mHandler = null;
	boolean oneMessageProcessed = false;
	DevThread _DevThread;
	private final boolean _showProgress;

	MyADDThread(DevThread devThread, boolean showProgress){
		_DevThread = devThread;
		_showProgress = showProgress;
	}
	
	public void run() {
		if (oneMessageProcessed) {
			Looper.myLooper().quit();
		}		
		    // Prepare must come before new Handler(), because a Handler with no argument binds to
		    // the current thread's looper.
		    Looper.prepare();

		    mHandler = new Handler();
		 	mHandler.post(
       			new Runnable() {
               	public void run() {
               		run1();
               		// Quitting here lets Looper.loop() below return, so the thread finishes.
               		mHandler.getLooper().quit();			// enough for one message, bail now
               		} 
       			});
		 	Looper.loop();			// msg loop, runs until quit()
	}

	public void run1() {
		
		final ExecutionContext ctx = _DevThread.getExecutionContext();

		Response res = null;
		
		try{
			
			if(_showProgress){
				ADDApp.getMainHandler().post(new Runnable() {
	 				
	  			    public void run() {
	  			    	try{
	  			    	  ADDScreenActivity.showProgress("");
	  			    	} catch(Exception ex){
	  			    		ex.printStackTrace();
	  			    	}
	  				}
	  			});
				
			}
			
			res = _DevThread.getRunable().Run();
			
		}catch(Exception e){
				// A failed job still yields a Response, so the callback below always runs.
				res = new Response(new ErrorObject(renvolia.mobile.framework.Error.ERROR_GENERAL,""),null);
			
		}finally{

			if(_showProgress){

				ADDApp.getMainHandler().post(new Runnable() {

					public void run() {
						try{
							ADDScreenActivity.stopProgress();
						} catch(Exception ex){
							ex.printStackTrace();
						}
					}
				});

			}
			
		}
		
		final Response res2	= res;
		
		ADDApp.getMainHandler().post(new Runnable() {
			
		    public void run() {
		    	try{
		    		// Notify takes precedence; if both callbacks are null, the response is
		    		// dropped.
		    		if (_DevThread.getNotify() != null){
		    			_DevThread.getNotify().Notify(ctx, res2);
		    		}else if(_DevThread.getNotifyForSlideMenu() != null){
		    			_DevThread.getNotifyForSlideMenu().NotifyForSlideMenu(ctx, res2);
		    		}
		    		}catch(Exception ex){
		    		ex.printStackTrace();
		    	}
			}
		});
		
	}
}

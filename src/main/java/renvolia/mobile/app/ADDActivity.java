/*
 * Shows a full-screen splash while the app starts, and hands itself to the app once external
 * storage is confirmed. onCreate and onResume both build the splash, and onResume then creates a
 * Scheduler for this activity. runTask, the ICustomRunnable entry point, posts a check to the
 * main-thread handler. That check either ends the app when the SD card is not mounted or calls
 * ADDApp.setActivity, which runs app initialisation.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICustomRunnable;
import renvolia.mobile.framework.Scheduler;

/**
 * @ADDActivity won't have any screens related to ADD or application. 
 * @This is a bare activity showing only the splash screen.
 * 
 **/
public class ADDActivity extends Activity implements ICustomRunnable
{
	/**
	 * Kept only so onDestroy can pass these same receiver instances back for unregistration.
	 */
	private BroadcastReceiver _SDCardStateChangeLstnrAdded = null; 
	private BroadcastReceiver _SDCardStateChangeLstnrRemoved = null; 

	ViewGroup _vg1 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// The theme is set before super.onCreate and before any view exists, so the first splash
    	// is drawn with it.
    	setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);

        //Register the sdcard state listener
        _SDCardStateChangeLstnrAdded = ADDUtil.regSDCardStateChangeLstnrAdded(this);
       _SDCardStateChangeLstnrRemoved = ADDUtil.regSDCardStateChangeLstnrRemoved(this);
        
        //Set the splash screen
        setWelcomeScreen();

        // SD card not mounted
        if (ADDUtil.SDCardMounted1() == false)
    	   {
    		   // Same shutdown path as in runTask: show the message, reset the layout manager's
    		   // home layout and close its stack, ignoring any failure there, then end the app.
    		   ADDConfirmation.showStatus1("Could not open Database. Please check if SDCard is present. Exiting application...");
	           try
	           {
	                    Application.getTheLM().setHomeLayoutId(0);
    	 	            Application.getTheLM().manageStackForClose(null);
               }
               catch (Exception ex)
	           {}

	            // EnqueueAndWait posts EndApp to the main handler with a 3000 ms delay and returns
	            // at once, so the message stays visible until then.
	            ADDApp.getTheApp().EnqueueAndWait(new Runnable() 
	            {
		            public void run() 
	                {
		                 ADDUtil.EndApp();
	            	}
		     });	  
		}
        
        
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    }

    @Override
    public void onResume()
    {
    	super.onResume();

    	//Update the styles
    	setTheme(android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen);
    	// Rebuilding the splash here creates its views again after the wallpaper theme is set.
    	setWelcomeScreen();

  	    // A new Scheduler is made on each resume; ADDApp.runTask only forwards to runTask while
  	    // _schedulerThrdId is still -1, so the startup work is done once.
  	    new Scheduler(this, 0);
    }
    

	private void setWelcomeScreen() 
    {
        ViewGroup vg = new LinearLayout(this); //Pipe Parent
		((LinearLayout)vg).setOrientation(LinearLayout.VERTICAL);//To position pipes vertically
    	
		ImageView iv = new ImageView(this);
		
    	// Kept in a field so onConfigurationChanged can reach the splash ImageView as its first
    	// child.
    	_vg1 =  new LinearLayout(this);
    	
		
		Drawable drwable = (Drawable) this.getResources().getDrawable(ADDUtil.getResource("splash"));
		iv.setImageDrawable(drwable);

          
		// Weight 1.0 with FILL_PARENT both ways lets the image take the free space; the same
		// params object is later given to the root as well.
		LinearLayout.LayoutParams lpimg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT,1.0f);
		lpimg.gravity = Gravity.CENTER;       
        iv.setLayoutParams(lpimg);
		
		// The image container gets weight 0.5; the status row added below has no weight and keeps
		// its natural height at the bottom.
		LinearLayout.LayoutParams vg1Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		    vg1Params.gravity = Gravity.CENTER;
		  
		_vg1.setLayoutParams(vg1Params);
		    
        _vg1.addView(iv);
        
        vg.setLayoutParams(lpimg);
        vg.addView(_vg1);
        vg.setBackgroundResource(ADDUtil.getResource("splash_bg"));

       TextView statusVs = new TextView(this);
        statusVs.setText("Please wait while the application loads...");       
        statusVs.setTextColor(Color.BLACK);
       LinearLayout statusLayout = new LinearLayout(this); 
        statusLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        statusLayout.addView(statusVs);
       vg.addView(statusLayout);
        
        setContentView(vg);
        
    }

	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
    	super.onRestoreInstanceState(savedInstanceState);
    	Toast.makeText(ADDApp.getTheApp(), "Restoring the Application", Toast.LENGTH_LONG);
    }

	
	@Override
	  public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig); // REQUIRED LINE

	    // Reload the splash image only if the splash layout is in place
	    if ((_vg1 == null) || (!(_vg1.getChildAt(0) instanceof ImageView)))
	      return;              
	    	
        // The drawable is fetched again so the resource resolved for the new configuration is
        // shown.
        Drawable drwable = this.getResources().getDrawable(ADDUtil.getResource("splash"));
        ((ImageView)_vg1.getChildAt(0)).setImageDrawable(drwable);        

	  }			
	
	
		/**
		 * -1 means runTask has not been called yet; ADDApp.runTask reads it through
		 * getSchdeulerThrdId.
		 */
		private long _schedulerThrdId = -1;
		
		/**
		 * Created with the activity, so posted work runs on the thread that constructed it.
		 */
		Handler _ADDActHandler = new Handler();

		public void runTask(long id)
		{			
			// Stored before posting, so a second ADDApp.runTask call made before the posted work
			// runs is already skipped.
			this._schedulerThrdId = id;
			Runnable rnbl = new Runnable() 
			{			    
			     public void run() 
			     {
			    	   // SD card not mounted
				        if (ADDUtil.SDCardMounted1() == false)
	   	    		   {
	   	    			   ADDConfirmation.showStatus1("Could not open Database. Please check if SDCard is present. Exiting application...");
	   	    	           try
	   	    	           {
	   	    	                    Application.getTheLM().setHomeLayoutId(0);
	   	        	 	            Application.getTheLM().manageStackForClose(null);
	   	                   }
	   	                   catch (Exception ex)
	   	    	           {}

	   	    	            ADDApp.getTheApp().EnqueueAndWait(new Runnable() 
	   	    	            {
	   		    		            public void run() 
	   	    	                {
	   		    		                 ADDUtil.EndApp();
	   	    		            	}
	   		    		     });	  
	   		   }
	   		   else {
			    	   // setActivity runs ADDApp.Init, so initialisation starts only after the
			    	   // storage check passes.
			    	   ADDApp.getTheApp().setActivity(ADDActivity.this);
			       }
			    	   
			  }
			};
			
			_ADDActHandler.post(rnbl);
		}
		
		public long getSchdeulerThrdId()
		{
			return _schedulerThrdId;
		}							
		
			
	@Override
	protected void onDestroy() 
	{
      ADDUtil.unRegisterSDCardStateChangeListener(this, _SDCardStateChangeLstnrAdded);
      ADDUtil.unRegisterSDCardStateChangeListener(this, _SDCardStateChangeLstnrRemoved);
       super.onDestroy();
    }

}

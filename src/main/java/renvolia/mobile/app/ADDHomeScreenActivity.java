/*
 * Home-screen activity that looks up the main screen registered under its "id" extra and shows it.
 * If that screen is no longer in the lookup table, it asks the application to uninitialise and
 * rebuild around this activity instead. It also registers two storage-card state receivers in
 * onCreate and unregisters them in onDestroy.
 */
package renvolia.mobile.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;

import renvolia.mobile.framework.Trace;

public class ADDHomeScreenActivity extends ADDScreenActivity
{
	private BroadcastReceiver _SDCardStateChangeLstnrAdded = null;
	private BroadcastReceiver _SDCardStateChangeLstnrRemoved = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Uses onCreateHome rather than the plain onCreate path of the base activity.
		super.onCreateHome(savedInstanceState);
		ADDApp.incrementActCreates(1);	        	
		_SDCardStateChangeLstnrAdded = ADDUtil.regSDCardStateChangeLstnrAdded(this);
		_SDCardStateChangeLstnrRemoved = ADDUtil.regSDCardStateChangeLstnrRemoved(this);
		_index = this.getIntent().getExtras().getInt("id");	        	
		set_screen((ADDMainScreen)ADDMainScreen.get(_index));
		// A lookup miss means the process was recreated and the static table lost its entries.
		if(get_screen()==null)
		{
			try {
				Trace.WriteInfo("ADDHomeScreenActivity.OnCreate", "Recovering process state for" + _index);
				ADDApp.getTheApp().UnInit();
				ADDApp.getTheApp().setActivity2(this);
			} 
			catch (Exception e) {
				e.printStackTrace();
				Trace.WriteInfo("ADDHomeScreenActivity.OnCreate", e.getMessage());
			}
		}	        		
		else 
		{
			Trace.WriteInfo("ADDScreenActivity.OnCreate", "Recovering activity state for" + _index);
			get_screen().setScreenActivity(this);
			_progressdialog = new ProgressDialog(this);
			// Calling the stored show callback redraws the screen's content into this activity.
			get_screen()._showCallback.Call(null, null);
		}
	}

	@Override
	protected void onDestroy() 
	{
		ADDUtil.unRegisterSDCardStateChangeListener(this,_SDCardStateChangeLstnrAdded);
		ADDUtil.unRegisterSDCardStateChangeListener(this,_SDCardStateChangeLstnrRemoved);
		super.onDestroy();
	}

}

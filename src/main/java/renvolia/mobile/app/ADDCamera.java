/*
 * Starts a QR scan activity by intent and hands the result to a custom view. onCreate finds the
 * ADDCustomView stored under the int "id" extra and posts show to the main handler.
 * onActivityResult passes contents and format to that view's Notify, with empty strings when the
 * scan was cancelled, and then finishes.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import renvolia.mobile.app.ui.ADDCustomView;

public class ADDCamera extends Activity
{
	ADDCustomView _cv;
	public void show(ViewGroup vg)
	{
         Intent intent = new Intent("com.google.zxing.client.android.renvolia.SCAN");
         intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
         // Request code 0 is the case onActivityResult reads the scan extras for.
         startActivityForResult(intent, 0);
    }
	
	private boolean isAppInstalled(String uri) {
	    PackageManager pm = getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		int id = b.getInt("id");
		// A missing "id" key yields 0 from getInt; a null view just means no one is notified.
		_cv = (ADDCustomView)ADDMainScreen.get(id);		

		ADDApp.getMainHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					show(null);
				}
				catch(Exception ex2)
				{
					ex2.printStackTrace();
				}
			}
    	});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    String contents = "";
	    String format = "";

	    switch(requestCode)
	    {
	       case 0:
	            if (resultCode == RESULT_OK) 
	            {
	               contents = intent.getStringExtra("SCAN_RESULT");
	               format = intent.getStringExtra("SCAN_RESULT_FORMAT");
	            }
	            break;
	    }

	    if (_cv != null)
	    	_cv.Notify(requestCode, contents, format);

	    finish();
	}
}

/*
 * Builds a settings panel with three buttons and a URL field, and handles their clicks. The
 * constructor puts the views into an inner vertical layout, not into this view itself, so the
 * panel appears only after Show hands that layout to an ADDPanel. Each button carries an Integer
 * tag that onClick switches on: 1 resets the cache, 2 ends the application and 3 sets the URL. The
 * reset and set actions report a status message through ADDConfirmation.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IDevStore;

public class ADDSettings extends LinearLayout implements  View.OnClickListener{


  Activity act= ADDScreenActivity._currentActivity;
  private Button _btnResetCache;
  private Button _btnEndTask;

  LinearLayout layout;

  private EditText tv;
  private Button _set;

  public ADDSettings() {
    this(null);
  }

  public ADDSettings(AttributeSet attribSet) {
    super(ADDScreenActivity._currentActivity, attribSet);

    // Define any layout params as you wish
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

    int pxlWidth= ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(220);
    // This replaces lp2, so the URL field gets a fixed width of 220 dp converted to pixels, and
    // the Set button takes the rest of the row.
    lp2= new LinearLayout.LayoutParams(pxlWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

    // Add UI components to the control
    _btnResetCache = CreateButton(act, "Reset cache", 1, lp);
    _btnEndTask = CreateButton(act, "End Application", 2, lp);
    layout = new LinearLayout(act);
    LinearLayout UrlLayout = new LinearLayout(act);
    UrlLayout.setOrientation(LinearLayout.HORIZONTAL);


  tv = new EditText(act);
    tv.setText(Application.getTheConfig().getUrl());
    tv.setLayoutParams(lp2);



    _set = CreateButton(act, "Set", 3, lp);
    layout.setOrientation(LinearLayout.VERTICAL);

    UrlLayout.addView(tv);
    UrlLayout.addView(_set);

    layout.addView(_btnEndTask);
    layout.addView(_btnResetCache);
    layout.addView(UrlLayout);

  }

	/**
	 * The tag is the only thing onClick uses to tell the buttons apart, so any new button needs a
	 * tag that the switch handles.
	 */
	private Button CreateButton(Activity act, String text, Integer tag, LinearLayout.LayoutParams lp) {
		Button btn = new Button(act);
		btn.setText(text);
		btn.setOnClickListener(this);
		btn.setTag(tag);
		btn.setLayoutParams(lp);
		return btn;
	}

	@Override
	public void onClick(View v) {

	  Integer key= (Integer)v.getTag();
	  ADDConfirmation addconf = new ADDConfirmation();
	  // The message stays null unless an action has something to report, and then no confirmation
	  // is shown.
	  String message=null;
		switch (key) {
			case 1: // Reset cache
				try {

					IDevStore _devStore = Application.getTheApp().GetDeviceFactory().GetStore(Application.getMasterEventId());
					_devStore.Reset();
				    message="Reset Successful";

					} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2: //End task
			    // Ends the application by finishing the current activity between two package
			    // restart requests; this case sets no status message.
			    ActivityManager aM = (ActivityManager) ADDScreenActivity._currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			    aM.restartPackage(ADDScreenActivity._currentActivity.getApplicationContext().getPackageName());
			    ADDScreenActivity._currentActivity.finish();
			    aM.restartPackage(ADDScreenActivity._currentActivity.getApplicationContext().getPackageName());
			    
  
				break;

			case 3: //set

			  // Stores the edited text as the URL and reads it back, so the message shows what the
			  // configuration holds now.
			  Application.getTheConfig().setUrl(tv.getText().toString());
	          message="Now your URL is :"+ Application.getTheConfig().getUrl();
			   
			  break;
			}
		if(message!=null){
	    addconf.showStatus(message);
	    }
	}

 public void Show(ADDPanel panel) {
    panel.add(layout);
  }

}

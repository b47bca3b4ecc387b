/*
 * Shows modal confirmations and toast status messages on Android for the framework's
 * IDevConfirmation. The two interface show methods find the screen activity from a composite or a
 * container and pass it to the activity-based show. That method builds an AlertDialog, registers
 * it with the activity and opens it by mode number. showDialog and showDialogWithActionCustomText
 * pick an activity themselves and report the pressed button to the callback as 0 or 1.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * ADD implementation of the IDevConfirmation interface
 */
public class ADDConfirmation implements IDevConfirmation
{   
    /**
     * Constructor
     */
	public ADDConfirmation()
    {

    }
	
	@Override
    public int show(String msg, int mode,  final ICallBack cb,final IDevComposite dc)
    {
        ADDComposite composite =(ADDComposite)dc;
        // Uses the composite's own activity, which must be an ADDScreenActivity or the cast
        // throws.
        return show(msg, mode, cb, (ADDScreenActivity)composite._activity);
    }

	@Override
    public int show(String msg, int mode, final ICallBack cb,  IDevContainer dc)
    {
        ADDContainer c = (ADDContainer)dc;
        return show(msg, mode, cb, (ADDScreenActivity)c.screen.getScreenActivity());        
    }
    
	public int show(final String msg, int mode, final ICallBack cb, final ADDScreenActivity activity) 
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            AlertDialog alert;

            // Each handler carries the callback plus a button index: 0 for the positive button, 1
            // for Cancel.
            MessageBoxHandler mbok = new MessageBoxHandler(cb, 0);
            MessageBoxHandler mbcancel = new MessageBoxHandler(cb, 1);
                        
            // Only modes 4, 6 and 7 produce a dialog; any other mode shows nothing but still
            // returns 0. Mode 6 has OK only, mode 4 has OK and Cancel, and mode 7 has Continue and
            // Cancel.
            if(mode == 4 || mode == 6 || mode == 7)            
            {               
                if(mode == 7)
                {
                	builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("Continue", mbok);
                	// Mode 7 is rewritten to 4, so it gains the Cancel button below and is opened
                	// under dialog id 4.
                	mode = 4;
                }
                else
                {
                	builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK", mbok);     
                }
                if(mode == 4 || mode == 7)
                	builder.setNegativeButton("Cancel", mbcancel);
                
                alert = builder.create();        
                alert.setOwnerActivity(activity);
                
                // The dialog is stored on the activity first, then opened through the activity's
                // showDialog with the mode as its id.
                activity.setCurrentDialog(alert);
                activity.showDialog(mode);
            }
        }
        catch(Exception e)
        {
            // Failures while building or showing go to RenvoliaException.InnerException instead of
            // reaching the caller.
            RenvoliaException.InnerException(e);
        }
        return 0;
    }    
    
	
	/**
	 * @param message
	 */
	public void showStatus(String message)
	{   
    	  Toast toast = Toast.makeText(ADDApp.getTheApp(), message, Toast.LENGTH_LONG);
   		  toast.show();
	}
	
	/**
	 * @param message
	 */
	public static void showStatus1(final String message)
	{   
		// Unlike showStatus, the toast is wrapped in a Runnable and handed to the app's Enqueue
		// rather than shown directly.
		ADDApp.getTheApp().Enqueue(new Runnable(){
        			public void run() 
        			{
        	    	  Toast toast = Toast.makeText(ADDApp.getTheApp(), message, Toast.LENGTH_LONG);
        	   		  toast.show();
        			}        		
        		}
        );
       
	}

    /* (non-Javadoc)
     * @see renvolia.mobile.framework.composite.IDevConfirmation#showDialog(java.lang.String, int, renvolia.mobile.framework.ICallBack)
     */
    @Override
    public void showDialog(String message, int mode, final ICallBack cb)
    {      
    	// Two empty labels select the default OK and Cancel texts.
    	final String[] def = new String[]{"",""};
    	showDialogWithActionCustomText(message,mode,cb,def);
    }
/**
     * @param message
     * @param mode
     * @param cb
     */
    public void showDialogWithActionCustomText(String message, int mode, final ICallBack cb,String[] ActionButtonsText)
    {
        // Picks the activity in this order: the TnC activity if one is set, else the active
        // layout's screen activity, else the app's main activity. A failure in the middle lookup
        // is printed and falls through to the last choice.
        Activity act = null;
        if(ADDApp.getTheApp().getTnCActivity() != null){
        	act = ADDApp.getTheApp().getTnCActivity();
        }else {
        	try {
            	act = ((ADDContainer)renvolia.mobile.framework.Application.getTheLM().getActiveLayout().
        				getContainer()).screen.getScreenActivity();
        	} catch(Exception ex){ex.printStackTrace();}
        }
        
        if( act == null)
        	act = ADDApp.getTheApp().getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        
        builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton(ActionButtonsText[0].equals("") ? "OK" : ActionButtonsText[0], new DialogInterface.OnClickListener(){
               
        	public void onClick(DialogInterface dialog, int id) 
            {
                // The positive button reports 0 with no data.
                cb.Call(null, 0);                      
            }
        });

        // Only mode 4 adds a negative button, which reports 1; every other mode shows a single
        // button.
        if (mode == 4)
        {
            builder.setNegativeButton(ActionButtonsText[1].equals("") ? "Cancel" : ActionButtonsText[1], new DialogInterface.OnClickListener(){
               
            	public void onClick(DialogInterface dialog, int id)
                {
                    cb.Call(null, 1); 
                }
            });
        }
        AlertDialog alert = builder.create();

        alert.show();
    }

}

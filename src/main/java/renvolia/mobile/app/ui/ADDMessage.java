/*
 * Activity that shows a single modal message dialog. It reads the mode, the message and two ids
 * from its intent, resolves the ids through ADDMainScreen.get to a callback and a composite, and
 * then opens the dialog for that mode. The OK and Cancel buttons go to handlers that both hold the
 * callback.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevComposite;

public class ADDMessage extends Activity
{
    private int _mode;
    private String _msg;

    ICallBack _cb;
    IDevComposite _dc;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras(); 
        _mode = extras.getInt("mode"); 
        _msg = extras.getString("msg");

        int id = extras.getInt("id"); 
        _cb = (ICallBack) ADDMainScreen.get(id);

        id = extras.getInt("id2"); 
        _dc = (IDevComposite) ADDMainScreen.get(id);

        // The mode doubles as the dialog id, so onCreateDialog builds the dialog for it.
        showDialog(_mode);
	 
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog dialog = null;
		
		ADDComposite ac = (ADDComposite) _dc;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // Both handlers get the same callback, with 0 for OK and 1 for Cancel.
        MessageBoxHandler mbok = new MessageBoxHandler(this._cb,0);
        MessageBoxHandler mbcancel = new MessageBoxHandler(this._cb,1);
        
        // Only mode 4 builds a dialog; any other mode returns null.
        switch (_mode)
        {
            // OK / Cancel
            case 4:
                builder.setMessage(_msg)
                   .setCancelable(false)
                   .setPositiveButton("OK",mbok)
                   .setNegativeButton("Cancel",mbcancel);
                dialog = builder.create();
                // The dialog's owner is the composite's activity, not this one; this needs _dc to
                // be an ADDComposite.
                dialog.setOwnerActivity(ac._activity);
                break;
        }
        
        return dialog;
    }
}

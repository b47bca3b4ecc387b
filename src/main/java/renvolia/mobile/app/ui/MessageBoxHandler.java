/*
 * Turns a dialog button click into a call on a stored ICallBack, passing 1 or 0 with a null call
 * context.
 */
package renvolia.mobile.app.ui;

import android.content.DialogInterface;

import renvolia.mobile.framework.ICallBack;

class MessageBoxHandler implements DialogInterface.OnClickListener {

    ICallBack _cb;
    int _confResponse;

    public MessageBoxHandler(ICallBack cb, int confResponse) {
        _cb = cb;
        _confResponse = confResponse;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        //if OK
        if(_confResponse == 1)
            _cb.Call(null, 1);
        //otherwise treated as Cancel
        else
            _cb.Call(null, 0);
    }
}

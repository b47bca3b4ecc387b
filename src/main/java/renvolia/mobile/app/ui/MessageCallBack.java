/*
 * An ICallBack whose Call returns at once, ignoring its context and data.
 */
package renvolia.mobile.app.ui;

import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ICallBack;

class MessageCallBack implements ICallBack {
    public void Call(CallContext callContext, Object data) {
        return;
    }
}

/*
 * Provides an ICallBack whose Call ignores both of its arguments and returns at once.
 */
package renvolia.mobile.app.ui;

import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ICallBack;

//dummy callback doesn't do anything.
class DummyCallBack implements ICallBack {
    public void Call(CallContext callContext, Object data) {
        return;
    }
}

/*
 * A callback that, when invoked, asks the layout manager to show the stored layout with the load
 * context captured at construction. The callback's own arguments are ignored.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ICallBack;

import java.util.Vector;

class LayoutCreateCallBack implements ICallBack
{
    private LayoutManager _lm;
    private Vector _loadContext;
    private Layout _layout;

    LayoutCreateCallBack(LayoutManager lm, Layout layout, Vector loadContext)
    {
        _lm = lm;
        _loadContext = loadContext;
        _layout = layout;
    }

    @Override
    public void Call(CallContext callContext, Object data)
    {
        _lm.Show(_layout, _loadContext);
    }
}

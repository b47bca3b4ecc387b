/*
 * Handles the answer from a composite action's confirmation prompt. In mode 4 it first ends the
 * container's dialog with 4. It then runs the stored action id with its parameter for every answer
 * except 1.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ICallBack;

class ActionConfirmationCallBack implements ICallBack
{
	int _mode = -1;
	Composite _composite;
	int _actionid;
	Object _param;
	
	public ActionConfirmationCallBack(Composite c, int actionid, Object param, int mode)
	{
		_composite = c;
		_actionid = actionid;
		_param = param;
		_mode=mode;
	}
	
	public void Call(CallContext callContext, Object data) 
	{
		Integer ret = (Integer)data;
		
		if(_mode == 4)
			_composite.get_container().endDialog( 4);
		
		// any answer other than 1 runs the action
		if(1 != ret.intValue())
		{
			_composite.notifyAction(_actionid, _param);
		}	
	}

}

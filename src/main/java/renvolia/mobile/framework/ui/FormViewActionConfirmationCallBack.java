/*
 * Handles the answer to a form view confirmation and, unless the answer was 1, resumes the stored
 * event. Event 1 calls Load2 with no cookie for the stored instance, 4 calls New2 and 5 calls
 * Cancel2. Any other event code does nothing.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ICallBack;

class FormViewActionConfirmationCallBack implements ICallBack
{
	FormView _formview;
	int _event;
	int _instanceid;
	
	public FormViewActionConfirmationCallBack(FormView fv, int event, int instanceid)
	{
		_formview = fv;
		_event = event;
		_instanceid = instanceid;
	}
	
	public void Call(CallContext callContext, Object data) 
	{
		Integer ret = (Integer)data;

		// any answer other than 1 carries on with the pending event
		if(1 != ret.intValue())
		{			
			if(_event == 1)
			{
				_formview.Load2(null, _instanceid);
			}
			else if(_event == 4)
			{				
				_formview.New2();
			}
			else if(_event == 5)
			{	
				_formview.Cancel2();
			}
		}		
	}

}

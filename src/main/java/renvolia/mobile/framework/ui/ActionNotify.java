/*
 * Routes a finished request back to its composite by the cookie's method name. For a custom-action
 * sync, the response is applied to the view model for the layout's event before the composite is
 * told. Register-login and sync-before-action results go to their own handlers, and any other
 * method reaches OnActionNotify with the action id.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.serialization.DAOAction;

class ActionNotify implements INotify
{
	Composite _composite;
	int _actionId;

	public ActionNotify(Composite composite, int actionId)
	{
		_composite = composite;
		_actionId = actionId;
	}

	public void Notify(ExecutionContext ctx, Response resp)
	{
		Cookie cookie = (Cookie) ctx.getCookie();
		if (cookie.getMethod().equals("DATASYNC_CUSTOMACTION"))
		{
			DAOAction action = (DAOAction) cookie.getContext2();
			Application
			        .getTheVM()
			        .processObjectSync(resp, _composite.GetLayout().getEventId());
			_composite.onSyncNotify(action);
		}
		else if (cookie.getMethod().equals("EZREADER_REGISTER_LOGIN"))
		{
			_composite.handleRegister(resp, cookie);
		}
		else if (cookie.getMethod().equals("SYNC_BEFORE_CUSTOMACTION"))
		{
			_composite.notifyActionInternal(_actionId);
		}
		else
		{
			_composite.OnActionNotify(_actionId, ctx, resp);
		}
	}
}

/*
 * Handles the reply to an anonymous login request, identified by the cookie method
 * EZREADER_LOGIN_ANONYMOUS; replies for other methods are ignored. A request error, or a nonzero
 * ErrorCode in the DAOAuthResult, ends in a dialog. The latter case also marks the login failed
 * and clears the token and user id for the cookie's event. On success it may register for push and
 * stores user name, status, login data, token, user id, attendee type and home layout for that
 * event. Only after that does it initialise the event's AM and call Application.didLogin.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOAuthResult;

class LoginHandler implements INotify
{

	@Override
	public void Notify(ExecutionContext ctx, Response resp)
	{
		Cookie cookie = (Cookie)ctx.getCookie();
		if(cookie.getMethod().equals("EZREADER_LOGIN_ANONYMOUS"))
		{
			ErrorObject err = resp.getError();
			// This is an error from the request itself, so no DAOAuthResult is read.
			if(err.getErrorCode() != 0)
			{
				IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
				confirmation.showDialog(err.getErrorMsg(), 
						6,
						new MessageCallBack ());
			}
			else
			{
				DAOAuthResult result = (DAOAuthResult)resp.getRetObject();
				
				{

					int eventId = cookie.getEventId();
					
					if(result.ErrorCode != 0)
					{
						StoreMgr.CredentialStore.StoreLoginStatus("Failed", StoreMgr.getDevStore(eventId));
	                    //clear user token
	                    Application.setUserToken("", eventId);
	                    Application.setUserId(0, 0, eventId);
	                   
						IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
						confirmation.showDialog("Login failed\nPlease open the application again.", 
								6,
								new MessageCallBack ());
					}
					else
					{
						if(Application.shouldLogin(eventId))
						{
							// push registration only for non-master events
							if(eventId != Application.getMasterEventId())   
							{
								 int isDelete = 0;
								 String regId = "-1";
								 Application.getTheApp().handlePNRegRequest(isDelete, regId, result.UserId, eventId);
							}
			            }
						// Failures in these two store calls are swallowed, so the token and user
						// id below are still stored.
						try
						{
		                    // store user name
		                    StoreMgr.CredentialStore.StoreUser(result.UserName, StoreMgr.getDevStore(eventId));
		                    // store login status
		                    StoreMgr.CredentialStore.StoreLoginStatus("Success", StoreMgr.getDevStore(eventId));
						}
						catch(Exception ex){
						}
						
	                    String loginDataJson = result.Data;
	                    // Config key 5 receives the raw Data string of the auth result for this
	                    // event.
	                    Application.getTheConfigMgr().setValue(5, loginDataJson, eventId);
	                    //store user token
	                    Application.setUserToken(result.Token, eventId);
	                    Application.setUserId(result.UserId, result.LoggedIn, eventId);
	                    
	                    //store attendee type (hard coded)
	                    Application.setAttendeeType("12", eventId);
	                    
	        			Application.setHomeLayoutId(result.NextLayoutId, eventId);
	                    

	                    // These two calls come only after every value above has been set for
	                    // eventId, and didLogin runs last.
	                    Application.getTheAM(eventId).Init(eventId);

            			Application.didLogin(eventId);
        			}
				}
			}
		}
	}

}

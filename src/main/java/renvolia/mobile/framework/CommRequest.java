/*
 * Runs one prepared JSON request over the device transport and turns the transport result and the
 * server's DAOOpResponse envelope into a Response. Run wraps RunInternal to handle two login
 * cases. On session expiry (code -101 or message "Session expired"), it replays the stored login
 * data synchronously through CommMgr, writes the new token into this request's context and runs
 * the request once more. On -104 it invalidates the user, returns to the home screen and shows a
 * status message, under a lock shared by all instances.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOOpResponse;
import renvolia.mobile.framework.serialization.JSONSerializer;
import renvolia.mobile.framework.ui.Login;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CommRequest implements IRunnable
{
	Cookie cookie;
	String retType;
	/**
	 * Changed on a successful re-login: its context's SessionGUID is replaced so the rerun sends
	 * the new token.
	 */
	JSONObject requestData;
	INotify notify;
	/**
	 * Set only by the second constructor. Each constructor leaves the other callback field null.
	 */
	INotifyForSlideMenu notifyForSlideMenu;
	
	CommRequest(Cookie cook,  
	           String aretType,
	           JSONObject reqData, 
	           INotify notif
	           )
	{
			 cookie = cook;
	         retType = aretType;
	         requestData = reqData;
	         notify = notif;
	}
	
	CommRequest(Cookie cook,  
            String aretType,
            JSONObject reqData, 
            INotifyForSlideMenu notif
            )
	{
 cookie = cook;
    retType = aretType;
    requestData = reqData;
    notifyForSlideMenu = notif;
}
	
	
	/**
     * execute a service request
     * @return response
     */public Response Run(){
	    	

	    	Response response = null;
	    	
	    	//invoke the actual http request
	    	try
			{
	    	
	    		response = RunInternal();
	    		
	    		// The else branch runs when the code is -101 or the message is "Session expired".
	    		// For example, code 0 with message "ok" goes to the first branch and does nothing
	    		// unless the code is -104.
	    		int error = response.getError().getErrorCode();
	    		
	    		// -101: session expired
	    		if(-101 != error && !"Session expired".equals(response.getError().getErrorMsg()))
	    		{
	    			// -104: login failed
	    			if(-104 == error)
	    			{
                        // The lock is static, so concurrent -104 failures from different requests
                        // are handled one at a time.
                        synchronized (SyncloginFailed)
                        {
        	    			String currentToken = Application.getUserToken(cookie.getEventId());
	                        Login.invalidateUser(cookie.getEventId());
	                        // Navigation and the message happen only if a token existed before
	                        // invalidation. The status is shown right away and again through a
	                        // Runnable queued on the app.
	                        if (currentToken != null ) 
				            {
				            	Application.getTheLM().setPostLoginLayout(-1);
				            	Application.loadHomeScreen();
				            	final IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
				            	confirmation.showStatus("Sorry, unrecognized username or password.");
				            	Application.getTheApp().Enqueue(new Runnable()
				            	{
				            		public void run()
				            		{
				            			confirmation.showStatus("Sorry, unrecognized username or password.");
				            		}
				            	});
				            }
                        }
	    			}
	    		}
	    		else
	    		{
			    	/**
			    	 *  retry login
			    	 */ 
			    	int event = cookie.getEventId();
			    	
	                // Config key 5 holds the stored login JSON for this event. If it is missing,
	                // no retry is made and the expired-session response is returned.
	                String loginDataJson = Application.getTheConfigMgr().getValue(5, cookie.getEventId());
			        
	                if(loginDataJson != null)
		    		{
	                    try
                        {
	                        JSONObject loginData = new JSONObject(loginDataJson);

	                        
	                        try
		                    {
			                    	
			                    // Logs in on the calling thread with the stored data and the "app"
			                    // marker, as a separate request.
			                    Response r = CommMgr.executeSynchronous(true,new Cookie("EZREADER_LOGIN", event), "EZREADER_LOGIN", new Object[]{loginData,"app"});
			                    
			                    
			                    if(handleLoginRetryResponse(r))
			                    {
			                    	// The rerun's Response replaces the first one whatever its
			                    	// outcome; there is no further retry.
			                    	response = RunInternal();
			                    }
		                	}
		                	catch(Exception ex)
		                	{
		                		RenvoliaException.InnerException(ex);
		                	}
	                    }
	                    catch(JSONException jsonEx)
	                    {
	                    	RenvoliaException.InnerException(jsonEx);
	                    }
		    		}
			         
	    		}
	    		
			}
			catch (Exception ex) 
			{	
				// Exceptions are logged and not rethrown, so Run can return null if RunInternal
				// itself threw.
				RenvoliaException.InnerException(ex);
			}	
	        
	        
	        return response;
	}
    static Object SyncloginFailed = new Object();
	public Response RunInternal()
	{
		
		String encodedData  = requestData.toString();
		
		String errorMsg = null;
		int errorCode = 0;
		boolean isJSON = false;
		Object RetObj = null;
		Response response;

		Trace.WriteInfo("CommRequest.Run", "Before getCommunicationStream for " + cookie.getMethod());
		
		IDevUtil.CommResponse cr = Application.getTheApp().GetDeviceFactory().GetUtil().getCommunicationStream(cookie.getMethod(), encodedData);

		Trace.WriteInfo("CommRequest.Run", "After getCommunicationStream");

		
		// A successful response that is not JSON keeps error 0 and a null return object.
		isJSON = cr.contentType != null && cr.contentType.startsWith("application/json");
		
		
		errorCode = cr.errorCode;
		errorMsg = cr.errorMessage;
				
        // A nonzero transport code skips parsing, and the transport's code and message pass
        // through unchanged.
        if(errorCode == 0)
        {
        	if(isJSON) 
        	{
	        	// When the envelope parses, its Ret, Msg and Obj replace the transport values.
	        	// When it does not, the result is ERROR_GENERAL with "No response".
	        	DAOOpResponse opResult = (DAOOpResponse)JSONSerializer.constructObjectFromWebResponse(cr.content, retType);

	            if(opResult != null)
		    	{
	            	errorCode = opResult.Ret;
	            	errorMsg = opResult.Msg;
		        	RetObj = opResult.Obj;
		    	}
		       	else
		        {
		        	errorCode = Error.ERROR_GENERAL;
		        	errorMsg="No response";    
		        } 
        	}
        }
 

        ErrorObject error = new ErrorObject(errorCode, errorMsg);
 
        response = new Response(error, RetObj);
        
        return response;
	}
	
	private boolean handleLoginRetryResponse(Response resp)
    {
    	ErrorObject err = resp.getError();
    	
        boolean success = false;
        String newTokenStr = null;
        boolean authenticationFailure = false;
        
        // Success needs transport code 0 and an auth ErrorCode of 0. A nonzero auth code counts as
        // an authentication failure. A transport error sets neither flag and returns false without
        // any UI.
        if(err.getErrorCode() == 0)  //request succeeded
        {
	        DAOAuthResult result = (DAOAuthResult) resp.getRetObject();
	            
	        if(result.ErrorCode == 0) 
	        {
	            success = true;
	            newTokenStr = result.Token;
	        }
	        else
	        {
	          	authenticationFailure = true;
	        }
        }
        if (success)
        {
        	Application.setUserToken(newTokenStr,cookie.getEventId());
			
			try
			{
                // The context object inside requestData is updated, so the next RunInternal, which
                // calls toString, sends the new token.
                JSONObject contextJson = (JSONObject)requestData.get("context");
                contextJson.put("SessionGUID",newTokenStr);
                requestData.put("context", contextJson);
			}
			catch(JSONException e)
			{
				RenvoliaException.InnerException(e);
				// A JSON failure here returns false, so Run does not rerun the request.
				success = false;
			}

        }    	
    	else if (authenticationFailure)
    	{
    		showLoginFailureMessageAndGoHome("Session expired", cookie);
    	}
        return success;
    }
	
	
	void showLoginFailureMessageAndGoHome(String aMessage, final Cookie request)
    {
		// Read before the reset so the navigation decision uses the user id as it was before
		// logout.
		int currentUserId=Application.getUserId(request.getEventId());
		
    
        // Clears the stored credentials, user id and token for this event.
        StoreMgr.CredentialStore.Reset(StoreMgr.getDevStore(request.getEventId()));
        Application.setUserId(0,0,request.getEventId());
        Application.setUserToken("",request.getEventId());
        
        // Navigates home only if a user was logged in, queuing the refresh on the app instead of
        // running it here.
        if (currentUserId > 0)
        {
            Runnable r = new Runnable()
            {
                public void run()
                {
                    Application.getTheLM().goMasterHomeAndRefresh(Application.getMasterEventId());
                }
            };
            Application.getTheApp().Enqueue(r);            
        }
    }
	
	
}

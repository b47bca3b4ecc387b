/*
 * Sends named web methods to the server as JSON requests, or runs them on the device through local
 * filter and action handlers. Most entry points take a logical web method key and look up three
 * things in ServiceHelper: the service path, the ordered parameter names and the return type. They
 * check that the argument count matches, then getRequest builds a CommRequest whose JSON holds a
 * "context" object plus one key per parameter. Asynchronous calls hand the request to ThreadMgr,
 * which notifies the caller; executeSynchronous runs it on the calling thread and returns the
 * Response. For "Reader.asmx/RunFilter2", a filter that is allowed offline and marked local runs
 * through FilterRequestLocal instead of the network.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAORenvoliaContext;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CommMgr
{
    /**
     * The other methods here resolve web method keys through ServiceHelper.
     */
    public static void init()
    {
    	ServiceHelper.init();
    }
    /**
     * execute a web method on the server
     * @param showProgress if true, a busy dialog is shown while the call is in progress
     * @param cookie cookie to identify the connection
     * @param webMethod name of the web method (must be part of the call map list)
     * @param notify callback object that is notified when the web method returns
     * @param params list of parameters to be passed to the web method
     * @return  execution context
     * @throws Exception 
     */
    public static ExecutionContext execute(boolean showProgress, Cookie cookie, String webMethod, INotify notify, Object[] params)
    throws Exception
    {
    	// Uses no invoke call context and secure=false, so RunFilter2 calls made through here
    	// still get the local-filter check in the full overload.
    	return execute(showProgress, cookie, null, webMethod, notify, false, params);
    }
    
    public static ExecutionContext executeForSlideMenu(boolean showProgress, Cookie cookie, String webMethod, INotifyForSlideMenu notify, Object[] params)
    throws Exception
    {
    	// Same defaults as execute, but the callback is an INotifyForSlideMenu. The slide-menu
    	// path has no local-filter branch, so every call goes to the server.
    	return executeForSlideMenu(showProgress, cookie, null, webMethod, notify, false, params);
    }
    
     /**
     * execute a web method on the server -- used in case a different number of arguments than specified in the callmap list
     * @throws Exception 
     */
     public static ExecutionContext execute(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, INotify notify, boolean secure, Object[] params)
     throws Exception
     {
            // The caller supplies the parameter names and return type directly instead of taking
            // them from ServiceHelper. The only check is that each value has a name, and it throws
            // before any request is built or any dialog is shown.
            if (pmList.length != params.length)
                throw new Exception("Incorrect number of WebParams");
            
            return executeInternal(showProgress, cookie, invokeCallContext, methodName, pmList, retType, notify, secure, params);
     }
     
     /**
     * execute a web method on the server
     * @param showProgress if true, a busy dialog is shown while the call is in progress
     * @param cookie cookie to identify the connection
     * @param invokeCallContext method call context (used to indicate reader and other subsystems)
     * @param webMethod name of the web method (must be part of the call map list)
     * @param notify callback object that is notified when the web method returns
     * @param secure passed on to the request
     * @param params list of parameters to be passed to the web method
     * @return  execution context
     * @throws Exception 
     */
     public static ExecutionContext execute(boolean showProgress, Cookie cookie, String invokeCallContext, String webMethod, INotify notify, boolean secure, Object[] params)
     throws Exception
     {        
       	 
        	// Maps the logical key to the service path that getRequest appends to the base URL,
        	// for example "Reader.asmx/RunFilter2".
        	String methodName = ServiceHelper.getServiceName(webMethod);

            
        	// Only this service can run locally; compareTo returning 0 means an exact,
        	// case-sensitive match.
        	if(methodName.compareTo("Reader.asmx/RunFilter2") == 0)
        	{
        		 // For this service params[0] must be a DAOFilterRunInfo. Another type throws
        		 // ClassCastException, and an empty params array throws
        		 // ArrayIndexOutOfBoundsException.
        		 DAOFilterRunInfo ri = (DAOFilterRunInfo )params[0];
        		 int filterid =ri.FilterId;
                 // Both tests must pass: offline use must be allowed for the filter id (passed as
                 // a string), and the offline helper must report the filter as local. If either
                 // fails, execution falls through to the server path below.
                 if(Application.AllowOffline(Integer.toString(filterid)))
                 {
                     //local filter?
                     if (Application.getTheOfflineHelper().IsLocal(filterid))
                     {
                    	 
                    	 String rettype =  ServiceHelper.getServiceReturnType(webMethod);
                         
                    	 // params is passed both as the parameter list and as the values. This
                    	 // branch does not check the parameter count against ServiceHelper's list.
                    	 return executeLocalFilterInternal(showProgress, cookie, invokeCallContext, methodName,  params, rettype, notify, secure, params);
                     }
                 }
        		
        	}
        	 
        	// Values are matched to names by position, so params[i] is sent under pmList[i].
        	String[] pmList =  ServiceHelper.getServiceParamList(webMethod);
            String rettype =  ServiceHelper.getServiceReturnType(webMethod);
            // A count mismatch throws before any connectivity check or network activity.
            if (pmList.length != params.length)
                throw new Exception("Incorrect number of WebParams");
            
            return executeInternal(showProgress, cookie, invokeCallContext, methodName, pmList, rettype, notify, secure, params);
     }
     
     public static ExecutionContext executeForSlideMenu(boolean showProgress, Cookie cookie, String invokeCallContext, String webMethod, INotifyForSlideMenu notify, boolean secure, Object[] params)
     throws Exception
     {        
        	String methodName = ServiceHelper.getServiceName(webMethod);
        	String[] pmList =  ServiceHelper.getServiceParamList(webMethod);
            String rettype =  ServiceHelper.getServiceReturnType(webMethod);
            if (pmList.length != params.length)
                throw new Exception("Incorrect number of WebParams");
            
            return executeInternalForSlideMenu(showProgress, cookie, invokeCallContext, methodName, pmList, rettype, notify, secure, params);
     }
     
     
     /**
      * Does nothing unless the device reports a connection. When connected, it checks the
      * parameter count, then asks the VM to sync the single objectID, passing notify and a cookie
      * tagged as a server update. Every path returns null, so results reach the caller only
      * through notify.
      */
     private static ExecutionContext updateFromServer(boolean showProgress, Object cookie, String invokeCallContext, String webMethod, INotify notify, boolean secure, Object[] params, int objectID)
     throws Exception
     {
    	 IDevUtil.ConnectStatus cs =Application.getTheApp().isConnected();
    	 
    	 if(cs.isConnected())
    	 {
    		 	ServiceHelper.getServiceName(webMethod);
    		 	String[] pmList =  ServiceHelper.getServiceParamList(webMethod);
    		 	ServiceHelper.getServiceReturnType(webMethod);
    		 	if (pmList.length != params.length)
                    throw new Exception("Incorrect number of WebParams");
                // The cookie argument is typed Object, so a non-Cookie value throws
                // ClassCastException here.
                Cookie orgCook =  (Cookie)cookie;
                
                
                // A new Cookie built from the original and its event id carries the "server
                // update" extra into syncDataOnAction.
                Cookie cook = new Cookie(orgCook, orgCook.getEventId());
                
                cook.addExtra("server update", "server update");                 
                
                // Wraps the single id as the array syncDataOnAction expects, e.g. objectID 42
                // becomes {42}.
                Integer[] intArray = { new Integer( objectID )};
                Application.getTheVM().syncDataOnAction(intArray,   notify,  cook);
    	 }
    	 
    	 return null;      	 
     }
     
     
     /*
      * Runs the RunFilter2 web method against a local filter; pmList[0] holds the filter id.
      */
     public static ExecutionContext executeCF(boolean showProgress, Cookie cookie, String invokeCallContext, String[] pmList, INotify notify, boolean secure, Object[] params)
     throws Exception
     {
     	   	String methodName = "Reader.asmx/RunFilter2";
     	    // pmList[0] must hold the filter id as decimal text. A non-numeric value throws
     	    // NumberFormatException, and an empty pmList throws ArrayIndexOutOfBoundsException.
     	    int filterid = Integer.parseInt( pmList[0] );
     	    // The return type is fixed here instead of being looked up in ServiceHelper.
     	    String rettype = "DAOIDM";
            // Runs without any connectivity check, because the filter runs on the device.
            return executeInternalLocalFilter2(showProgress, cookie, invokeCallContext, methodName, filterid,   params, rettype, notify, secure, params);
     }
     
     /**
      * execute a local action
     * @param showProgress if true, a busy dialog is shown while the call is in progress
     * @param cookie cookie to identify the connection
     * @param invokeCallContext method call context (used to indicate reader and other subsystems)
     * @param methodName name of the web method
     * @param rettype return type of the web method
     * @param notify callback object that is notified when the web method returns
     * @param secure passed on to the request
     * @param params list of parameters to be passed to the web method
     * @return execution context
     * @throws Exception
      */
     public static ExecutionContext executeCL(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String rettype, INotify notify, boolean secure, Object[] params)
     throws Exception
     {
            // Runs an ActionRequestLocal on ThreadMgr with params passed as the parameter list. No
            // connectivity or parameter-count check is done.
            return executeInternalCL(showProgress, cookie,  invokeCallContext, methodName,  params, rettype, notify, secure, params);
     }

     public static Response executeSynchronous(boolean showProgress, Cookie cookie, String webMethod, Object[] params)
     throws Exception
     {
    	 // Blocks the calling thread until the request finishes, because there is no callback to
    	 // notify.
    	 return executeSynchronous(showProgress, cookie, null, webMethod, false, params);
     }

    
     private static Response executeSynchronous(boolean showProgress, Cookie cookie, String invokeCallContext, String webMethod, boolean secure, Object[] params)
     throws Exception
     {
    	 
    	
    	String methodName = ServiceHelper.getServiceName(webMethod);

        
    	// Same local-filter test as the asynchronous execute. Here the local filter runs on the
    	// calling thread and its Response is returned directly.
    	if(methodName.compareTo("Reader.asmx/RunFilter2") == 0)
    	{
    		 DAOFilterRunInfo ri = (DAOFilterRunInfo )params[0];
    		 int filterid =ri.FilterId;
             if(Application.AllowOffline(Integer.toString(filterid)))
             {
                 //local filter?
                 if (Application.getTheOfflineHelper().IsLocal(filterid))
                 {
                	 
                	 String rettype =  ServiceHelper.getServiceReturnType(webMethod);
                     
                	 return executeLocalFilterSynchronousInternal(showProgress, cookie, invokeCallContext, methodName,  params, rettype, secure, params);
                 }
             }
    		
    	}
    	 
    	String[] pmList =  ServiceHelper.getServiceParamList(webMethod);
        String rettype =  ServiceHelper.getServiceReturnType(webMethod);
        if (pmList.length != params.length)
            throw new Exception("Incorrect number of WebParams");
     
     
    	// Returns null when getRequest returns no request, for example when the device is offline.
    	return executeSynchronousInternal(showProgress, cookie, invokeCallContext, methodName, pmList, rettype, secure, params);
     }
     
     private static Response executeSynchronousInternal(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, boolean secure, Object[] params)
     throws Exception
     {
    	 Response response = null;
     	
     	 CommRequest commRequest = getRequest(cookie, invokeCallContext, methodName, pmList, retType, null, secure, params);
     	 
     	 if(commRequest != null)
     	 {
     		// CommRequest.Run also handles an expired session by logging in again and rerunning
     		// the request once, so the Response may come from that second attempt.
     		response = commRequest.Run();
     	 }
     	 
     	 return response;
     	 
     }
     
     private static ExecutionContext executeInternal(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, INotify notify, boolean secure, Object[] params)
     throws Exception
     {
     	 // Stays null when there is no connection, so callers must accept a null execution
     	 // context.
     	 ExecutionContext rvc = null;
     	
     	 CommRequest commRequest = getRequest(cookie, invokeCallContext, methodName, pmList, retType, notify, secure, params);
     	 
     	
     	 if(commRequest != null)
     	 {
     		// ThreadMgr gets the caller's original cookie for the progress and notification side,
     		// while the request holds its own URL-bearing cookie.
     		rvc = ThreadMgr.Execute(showProgress, cookie, notify, commRequest);    	 
     	 }
     	 
     	 return rvc;
     }
     
     
     private static ExecutionContext executeInternalForSlideMenu(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, INotifyForSlideMenu notify, boolean secure, Object[] params)
     throws Exception
     {
     	 ExecutionContext rvc = null;
     	
     	 CommRequest commRequest = getRequestForSlideMenu(cookie, invokeCallContext, methodName, pmList, retType, notify, secure, params);
     	 
     	
     	 if(commRequest != null)
     	 {
     		 
     		rvc = ThreadMgr.ExecuteForSlideMenu(showProgress, cookie, notify, commRequest);    	 
     	 }
     	 
     	 return rvc;
     }

     
     private static CommRequest getRequest(Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, INotify notify, boolean secure, Object[] params)
     throws Exception
     {
 		CommRequest request = null;
 		
 		// Checked before anything is built, so no JSON or URL work happens while offline.
 		IDevUtil.ConnectStatus cs =Application.getTheApp().isConnected();
         
 		if(!cs.isConnected())
 		{
 			Cookie c = cookie;
 			try 
 			{
 				// Context 5 suppresses the offline message. If getContext1 is not numeric (or is
 				// null), parseInt throws, the exception is swallowed, and the message is shown.
 				int contextVal = Integer.parseInt(c.getContext1());
 				if(contextVal == 5) //no error message for context 5
 				{
 					request = null;
 					return request;
 				}
 			}
 			catch (Exception e) {
				
			}
 			
 			// After the message, null is returned and the caller skips execution.
 			Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
 			request = null;
 			
 		}
 		else
 		{
 			
             
 			String baseUrl = Application.getTheConfig().getUrl();
 			// For a base URL B and the service "Reader.asmx/RunFilter2", the URL becomes B +
 			// "/Reader.asmx/RunFilter2".
 			String url = baseUrl + "/" + methodName;
 			
 		
	        DAORenvoliaContext co= new DAORenvoliaContext();
	        // The session token is stored per event. CommRequest later replaces this value inside
	        // the JSON after logging in again.
	        co.SessionGUID = Application.getUserToken(cookie.getEventId());
	        co.ProfileGUID = "0";
	        co.InvokeCallContext= invokeCallContext;
	        co.Cookie = cookie;
	        co.EventId = cookie.getEventId();
	        
	        // Add the schemaversion when the event is known.
	        try
	        {
	            // The schema version is added only when the event id is above 0. A failed lookup
	            // is ignored and SchemaVersion keeps its default.
	            if (cookie.getEventId() > 0)
	            {
	                int sv = StoreMgr.schemaVersionForEvent(cookie.getEventId());
	                
	                co.SchemaVersion = sv;
	            }
	        }
	        catch (Exception e)
	        {
	            // ignored
	        }

 			
            //Build the json string that needs to go to the server
            JSONObject jsonObject;
            
                        
            try
            {
            	jsonObject = new JSONObject();
                // Parameters go in as keys beside "context". JSONObject.put replaces existing
                // keys, so a parameter named "context" would replace the context.
                jsonObject.put("context",co.toJSON());
            	
                // The loop runs over pmList, so params must have at least as many entries; the
                // public callers require the counts to be equal.
                for(int i=0;i<pmList.length;i++)
                {
                	
                    Object o;
                    
                    // Null becomes JSONObject.NULL so the key is still sent rather than left out.
                    if (params[i] == null)
                    {
                        o = JSONObject.NULL;
                    }
                    else if (params[i] instanceof IWebRequestParam)
                    {
                    	o= ((IWebRequestParam)params[i]).toJSON();
                    }
                    else if (params[i] instanceof IWebRequestParam[])
                    {
                       final JSONArray ja = new JSONArray();
					   final IWebRequestParam[] paramArray  = ((IWebRequestParam[]) params[i]);
                    	
                        for (int j = 0 ; j < paramArray.length ; j++)
                        {
                        	ja.put(paramArray[j].toJSON());
                        }
                        
                        o = ja;
                    }
                    else if (params[i] instanceof Object[])
                    {
                       final JSONArray ja = new JSONArray();
					   final Object[] objArray  = ((Object[]) params[i]);
                        
 
                        for (int j = 0 ; j < objArray.length ; j++)
                        {
                        	// Plain array elements are added as they are, so they must be values
                        	// the JSON library can write (strings, numbers, booleans, JSON
                        	// objects).
                        	ja.put((Object)objArray[j]);
                        }
                        
                        o = ja;
                    }
                    else
                    {
                    	// Scalars such as String and Integer, or a ready-made JSONObject, are
                    	// stored directly.
                    	o = params[i];
                    }
                    jsonObject.put(pmList[i], o);
                }                 	
                   
            }
            catch(JSONException e)
            {
            	RenvoliaException.InnerException(e);
            	// The JSON error is logged through RenvoliaException first, then replaced by a
            	// generic exception, so callers see only "Invalid parameter".
            	throw new Exception("Invalid parameter");
            }
	            

 		    
 		    // The request gets a new Cookie holding the full URL and the event id. CommRequest
 		    // uses it for the transport call and for looking up the login data and token on retry.
 		    request = new CommRequest(new Cookie(url, cookie.getEventId()),
            				 retType,
                            
            				 jsonObject, 
                             notify);

 		
 		}
 		
 		return request;
     }
     
     /**
      * Same as getRequest except for the callback type: offline handling, context building and
      * parameter encoding are the same.
      */
     private static CommRequest getRequestForSlideMenu(Cookie cookie, String invokeCallContext, String methodName, String[] pmList, String retType, INotifyForSlideMenu notify, boolean secure, Object[] params)
     throws Exception
     {
 		CommRequest request = null;
 		IDevUtil.ConnectStatus cs =Application.getTheApp().isConnected();
         
 		if(!cs.isConnected())
 		{
 			Cookie c = cookie;
 			try 
 			{
 				int contextVal = Integer.parseInt(c.getContext1());
 				if(contextVal == 5) //no error message for context 5
 				{
 					request = null;
 					return request;
 				}
 			}
 			catch (Exception e) {
				
			}
 			
 			Utilities.showDialogOrToast("Unable to connect to the server. Please try again when there is network coverage");
 			request = null;
 			
 		}
 		else
 		{
 			
             
 			String baseUrl = Application.getTheConfig().getUrl();
 			String url = baseUrl + "/" + methodName;
 			
 		
	        DAORenvoliaContext co= new DAORenvoliaContext();
	        co.SessionGUID = Application.getUserToken(cookie.getEventId());
	        co.ProfileGUID = "0";
	        co.InvokeCallContext= invokeCallContext;
	        co.Cookie = cookie;
	        co.EventId = cookie.getEventId();
	        
	        // Add the schemaversion when the event is known.
	        try
	        {
	            if (cookie.getEventId() > 0)
	            {
	                int sv = StoreMgr.schemaVersionForEvent(cookie.getEventId());
	                
	                co.SchemaVersion = sv;
	            }
	        }
        catch (Exception e)
        {
            // ignored
        }

 			
            //Build the json string that needs to go to the server
            JSONObject jsonObject;
            
                        
            try
            {
            	jsonObject = new JSONObject();
                jsonObject.put("context",co.toJSON());
            	
                for(int i=0;i<pmList.length;i++)
                {
                	
                    Object o;
                    
                    if (params[i] == null)
                    {
                        o = JSONObject.NULL;
                    }
                    else if (params[i] instanceof IWebRequestParam)
                    {
                    	o= ((IWebRequestParam)params[i]).toJSON();
                    }
                    else if (params[i] instanceof IWebRequestParam[])
                    {
                       final JSONArray ja = new JSONArray();
					   final IWebRequestParam[] paramArray  = ((IWebRequestParam[]) params[i]);
                    	
                        for (int j = 0 ; j < paramArray.length ; j++)
                        {
                        	ja.put(paramArray[j].toJSON());
                        }
                        
                        o = ja;
                    }
                    else if (params[i] instanceof Object[])
                    {
                       final JSONArray ja = new JSONArray();
					   final Object[] objArray  = ((Object[]) params[i]);
                        
 
                        for (int j = 0 ; j < objArray.length ; j++)
                        {
                        	ja.put((Object)objArray[j]);
                        }
                        
                        o = ja;
                    }
                    else
                    {
                    	o = params[i];
                    }
                    jsonObject.put(pmList[i], o);
                }                 	
                   
            }
            catch(JSONException e)
            {
            	RenvoliaException.InnerException(e);
            	throw new Exception("Invalid parameter");
            }
	            

 		    
 		    // Selects the INotifyForSlideMenu constructor, so the request's plain notify field
 		    // stays null.
 		    request = new CommRequest(new Cookie(url, cookie.getEventId()),
            				 retType,
                            
            				 jsonObject, 
                             notify);

 		
 		}
 		
 		return request;
     }
     
     
     private static Response executeLocalFilterSynchronousInternal(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, Object[] pmList, String retType, boolean secure, Object[] params)
     throws Exception
     {
    	
    
          Response response = null;

    	 // The synchronous local filter gets no callback (null notify) and is run directly by Run
    	 // below.
    	 IRunnable filterRequest = new FilterRequestLocal(cookie, methodName, retType, pmList, null, cookie.getEventId());
    	
    	 if(filterRequest != null)
    	 {
    		 response = filterRequest.Run();    			    	 
    	 }
    	 
    	 return response;
     }
     
     private static ExecutionContext executeLocalFilterInternal(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, Object[] pmList, String retType, INotify notify, boolean secure, Object[] params)
     throws Exception
     {
    	 
    
          ExecutionContext  rvc = null;

    	 // This constructor takes the caller's cookie, from which the local filter gets its own
    	 // context.
    	 IRunnable filterRequest = new FilterRequestLocal(cookie, methodName, retType, pmList, notify, cookie.getEventId());
    	
    	 rvc = ThreadMgr.Execute(showProgress, cookie, notify, filterRequest);    		    	 
    	 
    	 return rvc;
     }
     
     /*
      * Runs a local filter identified by filterid.
      */
     public static ExecutionContext executeInternalLocalFilter2(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, int filterid, Object[] pmList, String retType, INotify notify, boolean secure, Object[] params)
     throws Exception
     {
    	 
    
          ExecutionContext  rvc = null;

    	 // Unlike executeLocalFilterInternal, the filter id is passed in directly instead of being
    	 // read from params.
    	 IRunnable filterRequest = new FilterRequestLocal(methodName, retType, pmList, notify, filterid, cookie.getEventId());
    	
    	 rvc = ThreadMgr.Execute(showProgress, cookie, notify, filterRequest);    		    	 
    	 
    	 return rvc;
     }
     
     
  /*
  * Runs a local action request.
  */
     public static ExecutionContext executeInternalCL(boolean showProgress, Cookie cookie, String invokeCallContext, String methodName, Object[] pmList, String retType, INotify notify, boolean secure, Object[] params)
     throws Exception
     {
    	 
    
          ExecutionContext  rvc = null;

    	 // The local action gets the method name, return type, parameter values, callback and
    	 // event id, but not the cookie. ThreadMgr still gets the cookie.
    	 IRunnable actionRequest = new ActionRequestLocal(methodName, retType, pmList, notify, cookie.getEventId());
    	
    	 rvc = ThreadMgr.Execute(showProgress, cookie, notify, actionRequest);    		    	 
    	 
    	 return rvc;
     }
     
}

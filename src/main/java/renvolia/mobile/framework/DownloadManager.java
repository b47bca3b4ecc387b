package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevConfirmation;

public class DownloadManager {

	/**
	 * Package-private constructor; every operation here is static.
	 */
	DownloadManager(){}

	/**
	 * Method used for downloading the file
	 * @param showProgress - whether progress is shown while running
	 * @param cookie - cookie
	 * @param methodName - name of method of wcf
	 * @param pmList - parameter list
	 * @param retType - return type
	 * @param notify - notify object to get callback
	 * @param secure - true, if it requires authentication
	 * - Currently not used
	 * @param params - parameter list with value
	 * @throws Exception
	 */
	public static void Download(boolean showProgress, final Object cookie, String invokeCallContext, final String methodName,
			String[] pmList, String retType, INotify notify, boolean secure, Object[] params) throws Exception{
	
		// Two checks run in order: storage mounted, then network. The runnable is queued only when
		// both pass; otherwise a message is shown and notify is never called.
		try{
			
			IRunnable rnbl = new IRunnable(){
				@Override
				public Response Run() {
					// The cast runs inside Run, on the worker, so a cookie that is not a Cookie
					// fails there, not at the call.
					final int eventId = ((Cookie)cookie).getEventId();
					Response resp = Application.getTheApp().GetDeviceFactory().GetUtil().
						downloadFile(methodName, params, eventId);
					return resp;
				}
			};							
			IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
			
			boolean isSDCardOn = Application.getTheApp().GetDeviceFactory().GetUtil().SDCardMounted();		
			if(!isSDCardOn)		{	
				confirmation.showStatus(ConstantString.Message.SDCARD_TRY_AGAIN);
			}
				
			

			else{
				// Connectivity is only checked once storage is mounted, so an offline device
				// without a card sees only the storage message.
				IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
				if(cs.isConnected()){
					ThreadMgr.Execute(showProgress, cookie, notify, rnbl);					
				}else{
					Utilities.showDialogOrToast(ConstantString.Message.NO_CONNECTION);
				}	

			}
		}
		catch(Exception ex){
			RenvoliaException.InnerException(ex);
		}
	}
	
	/**
	 * Method used for downloading a document
	 * @param cookie - cookie
	 * @param url - url of the document
	 * @param notify - notify object to get callback
	 * @throws Exception
	 */
	public static void DownloadDoc(final Cookie cookie, final String url, INotify notify) throws Exception{
	
		try{
			
			IRunnable rnbl = new IRunnable(){
				@Override
				public Response Run() {					
					final int eventId = cookie.getEventId();
					Response resp = Application.getTheApp().GetDeviceFactory().GetUtil().
						downloadDocument(url, cookie, eventId);
					return resp;
				}
			};							
			IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
			
			boolean isSDCardOn = Application.getTheApp().GetDeviceFactory().GetUtil().SDCardMounted();		
			if(!isSDCardOn)		{	
				confirmation.showStatus(ConstantString.Message.SDCARD_TRY_AGAIN);
			}
				
			

			else{
				IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
				if(cs.isConnected()){
					// Document downloads always run without a progress indicator.
					ThreadMgr.Execute(false, cookie, notify, rnbl);					
				}else{
					Utilities.showDialogOrToast(ConstantString.Message.NO_CONNECTION);
				}	

			}
		}
		catch(Exception ex){
			RenvoliaException.InnerException(ex);
		}
	}
}

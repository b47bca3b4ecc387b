/*
 * Runs in-app purchases through the market billing service and keeps a subscription status that it
 * polls from the server. init registers a purchase observer with the billing response handler and
 * starts the polling timer. purchaseProdcut sends the purchase request and records a single active
 * payment under lock. Observer callbacks then verify a completed purchase with the server and call
 * informDelegate, which notifies the waiting delegate, hides progress and clears the payment.
 * Separately, checkSubscriptionStatus runs a server filter keyed by the device id and refreshes
 * the home screen when the status changes. It stores the next interval the server sends and
 * reschedules itself.
 */
package renvolia.mobile.app.market;

import android.app.Activity;
import android.os.Handler;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.PurchaseManager;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ADDPurchaseManager extends PurchaseManager { 

	private static final String TAG = "ADDPurchaseManager";

	private MarketBillingService mbs;
	private RenvoliaPurchaseObserver po;
	/**
	 * Guards paymentInProgress, the active-payment fields and subscriptionStatus updates in
	 * informDelegate.
	 */
	private Object lock = new Object();
	private boolean paymentInProgress;
	private String activePaymentProductId;
	private int activePaymentProviderId;
	private Object activePaymentRequest;
	private INotify activePaymentDelegate;
	Handler handler;
	/**
	 * -1 means no status has been read yet.
	 */
	int subscriptionStatus;
	/**
	 * Delay in seconds before the next status check.
	 */
	int subscriptionCheckInterval;
	Timer timer;

	public ADDPurchaseManager(){

	}

	@Override
	public void init() {
		super.init();
		// The no-argument Handler binds to the looper of the thread calling init.
		handler = new Handler();

		po = new RenvoliaPurchaseObserver(handler);
		mbs = new MarketBillingService();
		mbs.setContext(ADDApp.getTheApp());

		ResponseHandler.register(po);
		
		// Starting at -1 means the first successful poll only records the status and does not
		// trigger a refresh.
		subscriptionStatus = -1;
		subscriptionCheckInterval = 5;
		scheduleTimer();
	}

	@Override
	public void purchaseProdcut(Object purchaseRequest, INotify delegate, DAOInstanceData providerData) {

		// Missing provider data ends the call without notifying the delegate.
		if(providerData == null)
			return;

		String productId = null;
		int providerId = -1;
		for(Object oPropData : providerData.DataList){
			DAOPropertyData propData = (DAOPropertyData) oPropData;
			if(1005405 == propData.Id){
				productId = (String) propData.Value;				
			} else if(1002301 == propData.Id) {
				providerId = Integer.parseInt(propData.Value);
			}
		}
		// Without a positive provider id, the call also returns silently.
		if(providerId <= 0) {
			return;
		}
		
		int errorCode = 0;
		String errorMessage = null;
		
		synchronized(lock){
			
			// While a payment is pending, a new request is dropped without a callback.
			if(paymentInProgress)
				return;
			
			 Date dateNow = new Date(); 
			 // developer payload: providerId;productId;timestamp
			 String account = Integer.toString(providerId) + ";" + productId + ";" + Long.toString(dateNow.getTime());
	        
			if (!mbs.requestPurchase(productId, account)) {
				errorCode = -1;
				errorMessage = "Your device is not authorized to make purchases";
			}

			// On failure, the delegate is notified synchronously with code -1 and no payment is
			// recorded, so later requests are still accepted.
			if(errorCode != 0){
				ErrorObject error = new ErrorObject(errorCode,errorMessage);
				Response resp = new Response(error,null);

				ExecutionContext ctx = new ExecutionContext(purchaseRequest, delegate);
				delegate.Notify(ctx, resp);
				return;
			}
			
			// Set only after the request is accepted; informDelegate clears it.
			paymentInProgress = true;
			activePaymentProviderId = providerId;
			activePaymentProductId= productId;
			activePaymentRequest= purchaseRequest;
			activePaymentDelegate= delegate;
			
			Application.getTheApp().showProgress("");
		}
	}

	@Override
	public int getSubscriptionStatus() {
		return subscriptionStatus;
	}

	/**
	 * Verifies a purchase with the server synchronously. It returns true only when the call's
	 * return object is Integer 0. Any exception, including a failed cast or a null response, gives
	 * false.
	 */
	private boolean recordTransaction(String orderId, String productId,
			int quantity, long purchaseTime, String developerPayload,
			String signedData, String signature){

		Response resp;
		boolean success = false;
		Cookie cookie = new Cookie("CU_VERIFY_PURCHASE_ANDROID", Application.getMasterEventId());

		try {
			// Falls back to the master event when there is no current event.
			int eventId = Application.getCurrentEventId();
			if (eventId <= 0) {
				eventId = Application.getMasterEventId();
			}
			int userId = Application.getUserId(eventId);
			String deviceId = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
			
			int providerId=0;
			// Sends 0 when no payment is active, for example when a purchase state arrives after
			// the payment was cleared.
			if(activePaymentProviderId>0)
				providerId = activePaymentProviderId;
							
			 resp = CommMgr.executeSynchronous(false, cookie, "CU_VERIFY_PURCHASE_ANDROID", new Object[]{
					 userId, deviceId, providerId, orderId, productId, signature, signedData, purchaseTime, developerPayload, 0});
						
			int errorCode = ((Integer)resp.getRetObject()).intValue();

			if(errorCode == 0){
				success = true;
			} 

		} catch(Exception e){
			Trace.WriteInfo("PurchaseManager", "Verify failed");
		}
		
		return success;
	}

	/**
	 * Billing callbacks that turn market results into informDelegate calls; success is reported
	 * only after server verification.
	 */
	private class RenvoliaPurchaseObserver extends PurchaseObserver {
		public RenvoliaPurchaseObserver(Handler handler) {
			super(((ADDApp)Application.getTheApp()).getActivity(), handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Trace.WriteInfo(TAG, "supported: " + supported);
		}

		@Override
		public void onPurchaseStateChange(MarketConstants.PurchaseState purchaseState, String itemId,
				String orderId, int quantity, long purchaseTime,
				String developerPayload, String signedData, String signature) {
			Trace.WriteInfo(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

			// Only PURCHASED is acted on; any other state is just logged.
			if(purchaseState  == MarketConstants.PurchaseState.PURCHASED){
				boolean recroded = recordTransaction(orderId, itemId,
						quantity, purchaseTime,
						developerPayload, signedData, signature);
				
				// Either outcome ends the active payment through informDelegate.
				if(recroded){
					informDelegate(true);
				} else {
					informDelegate(false);
				}

			}
		}

		@Override
		public void onRequestPurchaseResponse(MarketBillingService.RequestPurchase request,
				MarketConstants.ResponseCode responseCode) {
			Trace.WriteInfo(TAG, request.mProductId + ": " + responseCode);
			if (responseCode == MarketConstants.ResponseCode.RESULT_OK) {
				Trace.WriteInfo(TAG, "purchase was successfully sent to server");
			} else if (responseCode == MarketConstants.ResponseCode.RESULT_USER_CANCELED) {
				Trace.WriteInfo(TAG, "user canceled purchase");
			} else {
				Trace.WriteInfo(TAG, "purchase failed");
			}

			// A non-OK response ends the payment as failed; an OK response waits for a later
			// purchase-state change.
			if (MarketConstants.ResponseCode.RESULT_OK != responseCode){
				informDelegate(false);
			}
		}

		

		@Override
		public void onRestoreTransactionsResponse(MarketBillingService.RestoreTransactions request,
				MarketConstants.ResponseCode responseCode) {
			if (responseCode == MarketConstants.ResponseCode.RESULT_OK) {
				Trace.WriteInfo(TAG, "completed RestoreTransactions request");
			} else {
				Trace.WriteInfo(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
	}
	
	/**
	 * The delegate is notified only on success. On failure, progress is hidden and state is
	 * cleared with no callback.
	 */
	private void informDelegate(boolean transactionSuccess){
		
		synchronized(lock){
			
			if(paymentInProgress){
				
				int errorCode = 0;
				
				if (transactionSuccess && activePaymentDelegate != null ){
					ExecutionContext ctx = new ExecutionContext(activePaymentRequest, activePaymentDelegate);
					DAOOpResult result = new DAOOpResult();
					result.ID = 0;
					String message = "Thank you for your purchase. You may now select 'View the Dogs' to view your pet.";
					result.setMessage(message, Application.getMasterEventId());
					result.Error = errorCode;
					Response resp = new Response(new ErrorObject(errorCode,message),result);

					activePaymentDelegate.Notify(ctx, resp);

				}
				
				// Progress is hidden only when there is a delegate.
				if (activePaymentDelegate != null)
				{
					Application.getTheApp().hideProgress();
				}
				
				activePaymentDelegate = null;
				activePaymentProductId = null;
				activePaymentProviderId = 0;
				activePaymentRequest = null;
				paymentInProgress = false;
							
			} else {
				Trace.WriteInfo("ADDPurchaseManager", "Unhandled case in informDelegate method");
			}

			
			// Success sets the status to 1 even when no payment was in progress.
			if(transactionSuccess){
				subscriptionStatus = 1;
			}
			
		}	
	}
	
	/**
	 * Schedules a single run of the status check on the shared Timer; the check schedules the next
	 * run when it ends.
	 */
	private void scheduleTimer(){
		if(timer==null)
		{
			timer = new Timer();
		}
		
		TimerTask timerTask = new TimerTask(){
			public void run() {
				checkSubscriptionStatus();
			}
		};

		// For example, the initial 5 seconds becomes a 5000 ms delay, and an interval of 600
		// becomes 600000 ms.
		timer.schedule(timerTask, subscriptionCheckInterval*1000);
		
	}
	
	/**
	 * Runs on the timer thread and calls the server synchronously.
	 */
	private void checkSubscriptionStatus(){
		try{
			DAOFilterRunInfo info = new DAOFilterRunInfo();
			info.FilterId = 12001332;
			DAOFilterConditionValue cValue = new DAOFilterConditionValue();
			cValue.Ordinal = 1;
			cValue.Value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();		
			
			Vector _conditionValues = new Vector(1);
			_conditionValues.addElement(cValue);
			
			info.ConditionValues = _conditionValues;
			
			Cookie cookie = new Cookie("EZREADER_RUN_FILTER", Application.getMasterEventId());
			
			Response resp = CommMgr.executeSynchronous(false, cookie, "EZREADER_RUN_FILTER", new Object[]{info});
			ErrorObject error = resp.getError();
			if(error.getErrorCode()==0){				
				DAOInstanceData data = (DAOInstanceData)resp.getRetObject();
				// Only a result with exactly one record is used; otherwise the status and interval
				// stay unchanged.
				if(data!=null && data.RecordList != null && 1 == data.RecordList.size()){
					DAOInstanceData rowData = (DAOInstanceData)data.RecordList.elementAt(0);
					// The first column holds the status and the second the interval in minutes,
					// both parsed from strings.
					DAOPropertyData propData1 = (DAOPropertyData) rowData.DataList.elementAt(0);
					DAOPropertyData propData2 = (DAOPropertyData) rowData.DataList.elementAt(1);
					int status = Integer.parseInt((String)propData1.Value);
					
					// A refresh happens only when an earlier status is known and differs: 0 to 1
					// refreshes, -1 to 1 does not.
					if(((-1) != subscriptionStatus) && (status != subscriptionStatus)){
						Activity activity = ((ADDApp)Application.getTheApp()).getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {									
								public void run() {
									int eventId = Application.getCurrentEventId();
									if (eventId <= 0) {
										eventId = Application.getMasterEventId();
									}
									Application.getTheLM().goHomeAndRefresh(eventId);
								}
							});
						}
					}					

					subscriptionStatus = status;
					
					// server returns the next check interval in minutes
					subscriptionCheckInterval = Integer.parseInt((String)propData2.Value)*60;					
				}
			}
			
		} catch(Exception e) {
			
			Trace.WriteInfo("ADDPurchaseManager",e.getMessage());
			
		} finally{
			// Reschedules even after an error, using the last interval. If there is no activity,
			// polling stops.
			Activity activity = ((ADDApp)Application.getTheApp()).getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						scheduleTimer();
					}
				});
			}
		}
	}	
}

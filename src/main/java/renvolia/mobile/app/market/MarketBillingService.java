/*
 * Requests wait in mPendingRequests until the service is bound and then run in order on whichever
 * thread completes the bind or queues them. A purchase request is then kept in mSentRequests under
 * the request id the Market returns, so that the later RESPONSE_CODE broadcast can be matched back
 * to it. setContext must be called first: it sets the context that every request and the bind use,
 * and it registers the broadcast receiver.
 */
package renvolia.mobile.app.market;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

import renvolia.mobile.framework.Trace;

/**
 * Talks to the Android Market billing service the way the Market asks an app to: binds to it
 * (MARKET_BILLING_SERVICE_ACTION), sends each request as a Bundle through IMarketBillingService.sendBillingRequest,
 * starts the buy page the Market hands back for a purchase, and takes the Market's answers from its broadcasts
 * (RESPONSE_CODE, IN_APP_NOTIFY, PURCHASE_STATE_CHANGED) to ResponseHandler.
 */
public class MarketBillingService implements ServiceConnection
{
	private static final String TAG = "MarketBillingService";

	private Context mContext;
	private IMarketBillingService mService;
	// requests waiting for the connection to the Market
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	// purchase requests sent, by the Market's request id, until the Market answers them
	private final HashMap<Long, RequestPurchase> mSentRequests = new HashMap<Long, RequestPurchase>();

	abstract class BillingRequest
	{
		// false when the Market's service cannot be bound
		boolean runRequest()
		{
			// Binding is asynchronous, so right after a successful bindService mService is still
			// null and the request waits in the queue for onServiceConnected.
			if (mService == null && !bindToMarketBillingService())
				return false;
			mPendingRequests.add(this);
			if (mService != null)
				runPendingRequests();
			return true;
		}

		Bundle makeRequestBundle(String method)
		{
			Bundle request = new Bundle();
			request.putString(MarketConstants.BILLING_REQUEST_METHOD, method);
			// Each request carries the method, API version 1 and this app's package name.
			request.putInt(MarketConstants.BILLING_REQUEST_API_VERSION, 1);
			request.putString(MarketConstants.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		abstract void run() throws RemoteException;
	}

	class RequestPurchase extends BillingRequest
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload)
		{
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		void run() throws RemoteException
		{
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(MarketConstants.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(MarketConstants.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			Bundle response = mService.sendBillingRequest(request);
			PendingIntent buyPage = response.getParcelable(MarketConstants.BILLING_RESPONSE_PURCHASE_INTENT);
			// A response without a purchase intent is not recorded, so no response code ever
			// reaches the observer for it.
			if (buyPage == null)
			{
				Trace.WriteInfo(TAG, "Error with requestPurchase");
				return;
			}
			// Recorded before the buy page starts, so a RESPONSE_CODE broadcast that arrives
			// quickly still finds it.
			mSentRequests.put(response.getLong(MarketConstants.BILLING_RESPONSE_REQUEST_ID), this);
			try
			{
				// The empty Intent adds no fill-in extras to the PendingIntent.
				buyPage.send(mContext, 0, new Intent());
			}
			catch (PendingIntent.CanceledException e)
			{
				Trace.WriteInfo(TAG, "buy page: " + e.getMessage());
			}
		}
	}

	class GetPurchaseInformation extends BillingRequest
	{
		final String[] mNotifyIds;

		GetPurchaseInformation(String[] notifyIds)
		{
			mNotifyIds = notifyIds;
		}

		void run() throws RemoteException
		{
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			// A fresh random nonce is sent with each request.
			request.putLong(MarketConstants.BILLING_REQUEST_NONCE, new SecureRandom().nextLong());
			request.putStringArray(MarketConstants.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			mService.sendBillingRequest(request);
		}
	}

	class RestoreTransactions
	{
	}

	public void setContext(Context context)
	{
		mContext = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(MarketConstants.ACTION_RESPONSE_CODE);
		filter.addAction(MarketConstants.ACTION_NOTIFY);
		filter.addAction(MarketConstants.ACTION_PURCHASE_STATE_CHANGED);
		// Each broadcast with one of the three actions is handed to handleCommand on the main
		// thread.
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				handleCommand(intent);
			}
		}, filter);
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	private boolean bindToMarketBillingService()
	{
		try
		{
			Intent intent = new Intent(MarketConstants.MARKET_BILLING_SERVICE_ACTION);
			intent.setPackage(MarketConstants.MARKET_PACKAGE);	// Android 5 refuses implicit service intents
			if (mContext.bindService(intent, this, Context.BIND_AUTO_CREATE))
				return true;
			Trace.WriteInfo(TAG, "Could not bind to service.");
		}
		catch (SecurityException e)
		{
			Trace.WriteInfo(TAG, "Security exception: " + e);
		}
		return false;
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
		mService = IMarketBillingService.Stub.asInterface(service);
		// Runs every request queued while unbound.
		runPendingRequests();
	}

	public void onServiceDisconnected(ComponentName name)
	{
		mService = null;
	}

	private void runPendingRequests()
	{
		BillingRequest request;
		// poll() removes a request before it runs, so one whose call throws RemoteException is
		// lost. The loop then stops with mService cleared, and the rest stay queued until a later
		// runRequest binds again.
		while (mService != null && (request = mPendingRequests.poll()) != null)
		{
			try
			{
				request.run();
			}
			catch (RemoteException e)
			{
				Trace.WriteInfo(TAG, "remote billing service crashed");
				mService = null;
			}
		}
	}

	// a broadcast of the Market
	private void handleCommand(Intent intent)
	{
		String action = intent.getAction();
		if (MarketConstants.ACTION_RESPONSE_CODE.equals(action))
		{
			// remove() both finds and forgets the request. A missing request id reads as -1, and
			// ids not recorded are ignored.
			RequestPurchase request = mSentRequests.remove(intent.getLongExtra(MarketConstants.INAPP_REQUEST_ID, -1));
			if (request != null)
			{
				// A broadcast without a response code reads as RESULT_ERROR.
				ResponseHandler.responseCodeReceived(request, MarketConstants.ResponseCode.valueOf(
						intent.getIntExtra(MarketConstants.INAPP_RESPONSE_CODE, MarketConstants.ResponseCode.RESULT_ERROR.ordinal())));
			}
		}
		else if (MarketConstants.ACTION_NOTIFY.equals(action))
		{
			// Each notification asks for the purchase information of its one id.
			new GetPurchaseInformation(new String[] { intent.getStringExtra(MarketConstants.NOTIFICATION_ID) }).runRequest();
		}
		else if (MarketConstants.ACTION_PURCHASE_STATE_CHANGED.equals(action))
		{
			purchaseStateChanged(intent.getStringExtra(MarketConstants.INAPP_SIGNED_DATA),
					intent.getStringExtra(MarketConstants.INAPP_SIGNATURE));
		}
	}

	private void purchaseStateChanged(String signedData, String signature)
	{
		try
		{
			// Each order becomes one purchase report with quantity 1, and developerPayload is null
			// when absent. A JSON error stops at that order, after the earlier orders have been
			// reported.
			JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(
						MarketConstants.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getString("orderId"), 1,
						order.getLong("purchaseTime"), order.optString("developerPayload", null),
						signedData, signature);
			}
		}
		catch (JSONException e)
		{
			Trace.WriteInfo(TAG, "bad purchase data: " + e.getMessage());
		}
	}
}

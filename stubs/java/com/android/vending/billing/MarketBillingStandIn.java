// Stands in for the Android Market in-app billing service (version 2): the Market app's MarketBillingService,
// which an app binds to with the action "com.android.vending.billing.MarketBillingService.BIND". This device has
// no Market, so the phone (the tests' AppHost) hands this binder to the app's bind. As the Market does, it takes
// the app's requests as Bundles (IMarketBillingService.sendBillingRequest), hands back a buy page (PURCHASE_INTENT)
// for a purchase request, and answers with broadcasts to the app's package: RESPONSE_CODE, IN_APP_NOTIFY and
// PURCHASE_STATE_CHANGED. Its buy page always ends as not purchased (response_code 1, RESULT_USER_CANCELED).
// Only a test's own call to allowPurchase makes the next purchase of that product a purchase: then RESPONSE_CODE
// 0 and IN_APP_NOTIFY, and GET_PURCHASE_INFORMATION answers with the order as the Market reports it
// ("inapp_signed_data": nonce and orders; "inapp_signature" empty: the stand-in holds no Market key to sign with).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class MarketBillingStandIn extends IMarketBillingService.Stub
{
	private static final String BUY_PAGE = "com.android.vending.billing.MarketBillingStandIn.BUY_PAGE";
	private static String sAllowedProductId;

	private final Context mContext;
	private final Map<String, JSONObject> mOrders = new HashMap<String, JSONObject>();	// by notification id
	private long mRequests;

	public MarketBillingStandIn(Context context)
	{
		mContext = context;
		context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				buyPageClosed(intent);
			}
		}, new IntentFilter(BUY_PAGE));
	}

	/** For tests only: the next purchase of productId is bought. */
	public static synchronized void allowPurchase(String productId)
	{
		sAllowedProductId = productId;
	}

	private static synchronized boolean takeAllowed(String productId)
	{
		boolean allowed = productId != null && productId.equals(sAllowedProductId);
		if (allowed)
			sAllowedProductId = null;
		return allowed;
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request)
	{
		long requestId = ++mRequests;
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", 0);
		response.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST")))
		{
			Intent buyPage = new Intent(BUY_PAGE).setPackage(mContext.getPackageName()).putExtras(request).putExtra("request_id", requestId);
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(mContext, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
		}
		else if ("GET_PURCHASE_INFORMATION".equals(request.getString("BILLING_REQUEST")))
		{
			JSONArray orders = new JSONArray();
			for (String id : request.getStringArray("NOTIFY_IDS"))
				if (mOrders.containsKey(id))
					orders.put(mOrders.get(id));
			try
			{
				String signedData = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", orders).toString();
				mContext.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(request.getString("PACKAGE_NAME"))
						.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return response;
	}

	// the buyer leaves the buy page: not purchased, unless a test allowed the product
	private synchronized void buyPageClosed(Intent buyPage)
	{
		String packageName = buyPage.getStringExtra("PACKAGE_NAME"), productId = buyPage.getStringExtra("ITEM_ID");
		boolean bought = takeAllowed(productId);
		mContext.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
				.putExtra("request_id", buyPage.getLongExtra("request_id", -1)).putExtra("response_code", bought ? 0 : 1));
		if (!bought)
			return;
		long purchaseTime = System.currentTimeMillis();
		String notificationId = "standin." + purchaseTime + "." + (mOrders.size() + 1);
		try
		{
			mOrders.put(notificationId, new JSONObject().put("notificationId", notificationId).put("orderId", notificationId)
					.put("packageName", packageName).put("productId", productId).put("purchaseTime", purchaseTime).put("purchaseState", 0)
					.put("developerPayload", buyPage.getStringExtra("DEVELOPER_PAYLOAD")));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		mContext.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName).putExtra("notification_id", notificationId));
	}
}

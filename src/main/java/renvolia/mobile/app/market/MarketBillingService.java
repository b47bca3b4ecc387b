package renvolia.mobile.app.market;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.MarketBillingStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvolia.mobile.framework.Trace;

/**
 * Sends the app's billing requests to the Android Market billing service (here its stand-in,
 * MarketBillingStandIn, instead of binding to the Market app) and hands its answers to ResponseHandler,
 * later and on a worker thread, as the Market's answers come.
 */
public class MarketBillingService
{
	private Context mContext;

	class RequestPurchase
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload)
		{
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	class RestoreTransactions
	{
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		final RequestPurchase request = new RequestPurchase(productId, developerPayload);
		new Thread(new Runnable()
		{
			public void run()
			{
				Bundle response = MarketBillingStandIn.requestPurchase(mContext.getPackageName(),
						request.mProductId, request.mDeveloperPayload);
				ResponseHandler.responseCodeReceived(request,
						MarketConstants.ResponseCode.valueOf(response.getInt("RESPONSE_CODE")));
				String signedData = response.getString("inapp_signed_data");
				if (signedData != null)
				{
					purchaseStateChanged(signedData, response.getString("inapp_signature"));
				}
			}
		}).start();
		return true;
	}

	private void purchaseStateChanged(String signedData, String signature)
	{
		try
		{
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
			Trace.WriteInfo("MarketBillingService", "bad purchase data: " + e.getMessage());
		}
	}
}

// Stands in for the Android Market in-app billing service (the Market app's MarketBillingService, which
// an app binds to with "com.android.vending.billing.MarketBillingService.BIND"); this device has no Market.
// It answers every purchase request as not purchased (RESPONSE_CODE 1, RESULT_USER_CANCELED: nothing was
// bought). Only a test's own call to allowPurchase makes the next request for that product a purchase.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MarketBillingStandIn
{
	private static String sAllowedProductId;
	private static int sOrders;

	private MarketBillingStandIn()
	{
	}

	/** For tests only: the next purchase request for productId is bought. */
	public static synchronized void allowPurchase(String productId)
	{
		sAllowedProductId = productId;
	}

	/**
	 * Answers a purchase request: "RESPONSE_CODE" 1 (not purchased), or 0 with the purchase as the Market
	 * reports it, "inapp_signed_data" (JSON: orders with orderId, packageName, productId, purchaseTime,
	 * purchaseState 0 = purchased, developerPayload) and "inapp_signature" (empty: the stand-in holds no
	 * Market key to sign with).
	 */
	public static synchronized Bundle requestPurchase(String packageName, String productId, String developerPayload)
	{
		Bundle response = new Bundle();
		if (productId == null || !productId.equals(sAllowedProductId))
		{
			response.putInt("RESPONSE_CODE", 1);
			return response;
		}
		sAllowedProductId = null;
		sOrders++;
		long purchaseTime = System.currentTimeMillis();
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("orderId", "standin." + purchaseTime + "." + sOrders);
		order.put("packageName", packageName);
		order.put("productId", productId);
		order.put("purchaseTime", purchaseTime);
		order.put("purchaseState", 0);
		order.put("developerPayload", developerPayload);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("orders", new JSONArray(Collections.singletonList(new JSONObject(order))));
		response.putInt("RESPONSE_CODE", 0);
		response.putString("inapp_signed_data", new JSONObject(data).toString());
		response.putString("inapp_signature", "");
		return response;
	}
}

package renvolia.mobile.app.market;

import android.app.Activity;
import android.os.Handler;

/**
 * What the app is told by the Market billing service: whether billing is supported, the answer to a
 * purchase request (on the UI thread, through the handler) and the state of each purchase (on a worker
 * thread, as recording a purchase talks to the server).
 */
public abstract class PurchaseObserver
{
	final Handler mHandler;

	// activity: the screen the Market's buy page would start from
	public PurchaseObserver(Activity activity, Handler handler)
	{
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(MarketConstants.PurchaseState purchaseState, String itemId,
			String orderId, int quantity, long purchaseTime, String developerPayload,
			String signedData, String signature);

	public abstract void onRequestPurchaseResponse(MarketBillingService.RequestPurchase request,
			MarketConstants.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(MarketBillingService.RestoreTransactions request,
			MarketConstants.ResponseCode responseCode);
}

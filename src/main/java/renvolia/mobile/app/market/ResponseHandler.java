/*
 * Keeps one observer in a static field that is read and written under the class lock, so a
 * registration from any thread is seen. Request responses go through the observer's handler; each
 * purchase state goes out on a new thread.
 */
package renvolia.mobile.app.market;

/**
 * Hands what the Market billing service answers to the registered PurchaseObserver.
 */
public class ResponseHandler
{
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}

	private static synchronized PurchaseObserver getObserver()
	{
		return sPurchaseObserver;
	}

	static void responseCodeReceived(final MarketBillingService.RequestPurchase request,
			final MarketConstants.ResponseCode responseCode)
	{
		final PurchaseObserver observer = getObserver();
		// With no observer registered, the answer is dropped.
		if (observer != null)
		{
			observer.mHandler.post(new Runnable()
			{
				public void run()
				{
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	// on a worker thread: the observer records the purchase at the server
	static void purchaseResponse(final MarketConstants.PurchaseState purchaseState, final String productId,
			final String orderId, final int quantity, final long purchaseTime, final String developerPayload,
			final String signedData, final String signature)
	{
		final PurchaseObserver observer = getObserver();
		if (observer != null)
		{
			// One thread per purchase report, so the reports for several orders can run at the
			// same time and in any order.
			new Thread(new Runnable()
			{
				public void run()
				{
					observer.onPurchaseStateChange(purchaseState, productId, orderId, quantity, purchaseTime,
							developerPayload, signedData, signature);
				}
			}).start();
		}
	}
}

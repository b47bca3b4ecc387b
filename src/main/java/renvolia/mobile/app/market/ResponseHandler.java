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

	static void purchaseResponse(MarketConstants.PurchaseState purchaseState, String productId, String orderId,
			int quantity, long purchaseTime, String developerPayload, String signedData, String signature)
	{
		PurchaseObserver observer = getObserver();
		if (observer != null)
		{
			observer.onPurchaseStateChange(purchaseState, productId, orderId, quantity, purchaseTime,
					developerPayload, signedData, signature);
		}
	}
}

// Stands in for com.android.vending.billing.IMarketBillingService, the interface that Android's aidl tool
// generates from the Android Market's IMarketBillingService.aidl (in-app billing version 2), which an app
// copies into its own sources:
//     interface IMarketBillingService { Bundle sendBillingRequest(in Bundle bundle); }
// Here the billing service (its stand-in, MarketBillingStandIn) lives in the app's own process, so
// Stub.asInterface hands back the service itself; the generated code's cross-process proxy is left out.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface
{
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	public static abstract class Stub extends Binder implements IMarketBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			return (IMarketBillingService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}

// Stands in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services. The parts
// of Play services this app uses (the maps stand-in in com.google.android.gms.maps) come with the app,
// so they are always available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
	private GooglePlayServicesUtil()
	{
	}

	public static int isGooglePlayServicesAvailable(Context context)
	{
		return ConnectionResult.SUCCESS;
	}
}

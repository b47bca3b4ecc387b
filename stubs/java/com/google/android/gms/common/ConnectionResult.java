// Stands in for com.google.android.gms.common.ConnectionResult of Google Play services: the results of
// the availability check.
package com.google.android.gms.common;

public class ConnectionResult
{
	/**
	 * Only SUCCESS here; Play services also defines the failure codes.
	 */
	public static final int SUCCESS = 0;
}

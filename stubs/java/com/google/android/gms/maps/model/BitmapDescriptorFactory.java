// Stands in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Play services
// (Maps API v2).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
	private BitmapDescriptorFactory()
	{
	}

	public static BitmapDescriptor defaultMarker(float hue)
	{
		// Hue is ignored; Maps tints the marker with it.
		return new BitmapDescriptor();
	}
}

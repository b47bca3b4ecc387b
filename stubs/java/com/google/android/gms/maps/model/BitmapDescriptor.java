// Stands in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services (Maps API v2):
// the picture of a marker (the stand-in draws none).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
	BitmapDescriptor()
	{
	}
}

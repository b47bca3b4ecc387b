// Stands in for com.google.android.maps.GeoPoint of the Google Maps API v1: a place in microdegrees.
package com.google.android.maps;

public class GeoPoint
{
	public GeoPoint(int latitudeE6, int longitudeE6)
	{
	}
}

// Stands in for com.google.android.maps.MapController of the Google Maps API v1: moves and zooms its
// MapView (there is no map to move).
package com.google.android.maps;

public final class MapController
{
	MapController()
	{
	}

	public int setZoom(int zoomLevel)
	{
		return zoomLevel;
	}

	public void animateTo(GeoPoint point)
	{
	}
}

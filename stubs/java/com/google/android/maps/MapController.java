// Stands in for com.google.android.maps.MapController of the Google Maps API v1: moves and zooms its
// MapView (at once: there is no map to animate).
package com.google.android.maps;

public final class MapController
{
	private final MapView mMapView;

	MapController(MapView mapView)
	{
		mMapView = mapView;
	}

	public int setZoom(int zoomLevel)
	{
		mMapView.mZoom = zoomLevel;
		return zoomLevel;
	}

	public void animateTo(GeoPoint point)
	{
		mMapView.mCenter = point;
	}
}

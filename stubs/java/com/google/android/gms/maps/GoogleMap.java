// Stands in for com.google.android.gms.maps.GoogleMap of Google Play services (Maps API v2). It draws
// nothing and keeps the markers the app adds; getMarkers is the stand-in's own, for a test to read them back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();

	GoogleMap()
	{
	}

	public final void setMapType(int type)
	{
	}

	public final Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public final List<Marker> getMarkers()
	{
		return mMarkers;
	}

	public final UiSettings getUiSettings()
	{
		return mUiSettings;
	}

	public final void setMyLocationEnabled(boolean enabled)
	{
	}

	/**
	 * Does nothing; in Maps the camera moves at once.
	 */
	public final void moveCamera(CameraUpdate update)
	{
	}
}

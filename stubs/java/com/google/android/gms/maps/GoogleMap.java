// Stands in for com.google.android.gms.maps.GoogleMap of Google Play services (Maps API v2). It draws
// nothing and keeps what the app sets (map type, markers, camera, my-location) to be read back;
// getMarkers is the stand-in's own, for reading the markers back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled;
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);

	GoogleMap()
	{
	}

	public final void setMapType(int type)
	{
		mMapType = type;
	}

	public final int getMapType()
	{
		return mMapType;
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
		mMyLocationEnabled = enabled;
	}

	public final boolean isMyLocationEnabled()
	{
		return mMyLocationEnabled;
	}

	public final void moveCamera(CameraUpdate update)
	{
		mCameraPosition = update.mPosition;
	}

	public final CameraPosition getCameraPosition()
	{
		return mCameraPosition;
	}
}

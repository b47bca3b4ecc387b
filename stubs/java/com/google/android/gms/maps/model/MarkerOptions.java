// Stands in for com.google.android.gms.maps.model.MarkerOptions of Google Play services (Maps API v2).
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	private LatLng mPosition;
	private String mTitle;

	public MarkerOptions position(LatLng latlng)
	{
		mPosition = latlng;
		return this;
	}

	public MarkerOptions title(String title)
	{
		mTitle = title;
		return this;
	}

	/**
	 * Ignores snippet and icon; the Maps API class keeps both.
	 */
	public MarkerOptions snippet(String snippet)
	{
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		return this;
	}

	public LatLng getPosition()
	{
		return mPosition;
	}

	public String getTitle()
	{
		return mTitle;
	}
}

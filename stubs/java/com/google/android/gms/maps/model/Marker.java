// Stands in for com.google.android.gms.maps.model.Marker of Google Play services (Maps API v2): a marker
// placed on a GoogleMap (nothing is drawn), made from the options it was added with.
package com.google.android.gms.maps.model;

public final class Marker
{
	private final LatLng mPosition;
	private final String mTitle;

	public Marker(MarkerOptions options)
	{
		mPosition = options.getPosition();
		mTitle = options.getTitle();
	}

	public LatLng getPosition()
	{
		return mPosition;
	}

	public String getTitle()
	{
		return mTitle;
	}

	/**
	 * Opens nothing, unlike Maps, which shows the info window.
	 */
	public void showInfoWindow()
	{
	}
}

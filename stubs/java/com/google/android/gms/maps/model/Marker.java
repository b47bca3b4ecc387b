// Stands in for com.google.android.gms.maps.model.Marker of Google Play services (Maps API v2): a marker
// placed on a GoogleMap (nothing is drawn), made from the options it was added with.
package com.google.android.gms.maps.model;

public final class Marker
{
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private boolean mInfoWindowShown;

	public Marker(MarkerOptions options)
	{
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
	}

	public LatLng getPosition()
	{
		return mPosition;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getSnippet()
	{
		return mSnippet;
	}

	public void showInfoWindow()
	{
		mInfoWindowShown = true;
	}

	public boolean isInfoWindowShown()
	{
		return mInfoWindowShown;
	}
}

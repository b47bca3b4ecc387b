// Stands in for com.google.android.gms.maps.UiSettings of Google Play services (Maps API v2).
package com.google.android.gms.maps;

public final class UiSettings
{
	UiSettings()
	{
	}

	public void setAllGesturesEnabled(boolean enabled)
	{
		// the stand-in map takes no gestures
	}
}

// Stands in for com.google.android.maps.MapActivity of the Google Maps API v1 (a system library modern
// devices do not have): the Activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
	protected abstract boolean isRouteDisplayed();
}

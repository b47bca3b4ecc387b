// Stands in for com.google.android.maps.Overlay of the Google Maps API v1: something drawn over a MapView
// (first with shadow true, then false). It draws nothing unless a subclass does.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay
{
	public Overlay()
	{
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}
}

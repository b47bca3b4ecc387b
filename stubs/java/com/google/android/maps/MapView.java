// Stands in for com.google.android.maps.MapView of the Google Maps API v1. It draws no map, only the
// overlays the app adds.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	private final MapController mController = new MapController();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MapController getController()
	{
		return mController;
	}

	public final List<Overlay> getOverlays()
	{
		return mOverlays;
	}

	/**
	 * Ignored; the v1 MapView switches satellite imagery on or off.
	 */
	public void setSatellite(boolean on)
	{
	}

	public void setStreetView(boolean on)
	{
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		for (Overlay overlay : mOverlays)
		{
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : mOverlays)
		{
			overlay.draw(canvas, this, false);
		}
	}
}

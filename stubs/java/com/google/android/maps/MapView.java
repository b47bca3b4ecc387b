// Stands in for com.google.android.maps.MapView of the Google Maps API v1. It draws no map, only the
// overlays the app adds, and keeps what the app sets (centre, zoom, satellite, street view) to be read back.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private boolean mSatellite;
	private boolean mStreetView;
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 1;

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

	public void setSatellite(boolean on)
	{
		mSatellite = on;
	}

	public boolean isSatellite()
	{
		return mSatellite;
	}

	public void setStreetView(boolean on)
	{
		mStreetView = on;
	}

	public boolean isStreetView()
	{
		return mStreetView;
	}

	public GeoPoint getMapCenter()
	{
		return mCenter;
	}

	public int getZoomLevel()
	{
		return mZoom;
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

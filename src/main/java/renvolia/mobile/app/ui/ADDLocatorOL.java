package renvolia.mobile.app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * The map overlay of ADDLocator: a marker on the located address
 */
public class ADDLocatorOL extends Overlay
{
	int latitudeE6 = 0;
	int longitudeE6 = 0;
	Paint markerPaint = new Paint();

	public ADDLocatorOL()
	{
		markerPaint.setAntiAlias(true);
	}

	// degrees * 1E6
	public void setLocation(int latE6, int lngE6)
	{
		latitudeE6 = latE6;
		longitudeE6 = lngE6;
	}

	// ADDLocator centres the map on this location, so the marker sits at the centre of the map
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		if (shadow)
			return;

		float density = mapView.getResources().getDisplayMetrics().density;
		float x = mapView.getWidth() / 2f;
		float y = mapView.getHeight() / 2f;

		markerPaint.setStyle(Paint.Style.FILL);
		markerPaint.setColor(Color.RED);
		canvas.drawCircle(x, y, 6 * density, markerPaint);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2 * density);
		markerPaint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, 6 * density, markerPaint);
	}
}

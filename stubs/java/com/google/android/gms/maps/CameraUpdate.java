// Stands in for com.google.android.gms.maps.CameraUpdate of Google Play services (Maps API v2): where to
// move a map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate
{
	final CameraPosition mPosition;

	CameraUpdate(CameraPosition position)
	{
		mPosition = position;
	}
}

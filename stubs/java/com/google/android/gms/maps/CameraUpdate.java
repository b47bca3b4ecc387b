// Stands in for com.google.android.gms.maps.CameraUpdate of Google Play services (Maps API v2): where to
// move a map's camera.
package com.google.android.gms.maps;

public final class CameraUpdate
{
	CameraUpdate()
	{
	}
}

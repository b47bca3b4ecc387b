// Stands in for com.google.android.gms.maps.SupportMapFragment of Google Play services (Maps API v2):
// the fragment holding a map. Its view is empty (no map is drawn); its GoogleMap keeps what the app sets.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment
{
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return new View(inflater.getContext());
	}

	public final GoogleMap getMap()
	{
		return mMap;
	}
}

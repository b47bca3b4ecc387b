package renvolia.mobile.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tordetec.MCAA2016.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows one place from the intent extras as a marker with its info window open, zoomed to level
 * 18.
 */
public class MapActivity extends FragmentActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Getting the location values from the previous screen intent
		Bundle extras=getIntent().getExtras();
		// Bundle.getDouble returns 0.0 for an absent key, so a missing LAT or LNT puts the marker
		// at 0,0 instead of failing.
		double latt=extras.getDouble("LAT");
		double logt=extras.getDouble("LNT");
		String title=extras.getString("TITLE");
		String source=extras.getString("SOURCE");
		String action=extras.getString("ACTION");
		String dest=extras.getString("DEST");
		String add=extras.getString("ADD");
		// Any exception from here on is caught and ignored; the activity stays open with whatever
		// had been set up before it.
		try
		{
			setContentView(R.layout.activity_main);
			GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
					com.google.android.gms.R.id.map)).getMap();
			//Setting map and zooming to 18 to see the nearest places.
			LatLng latLng=new LatLng(latt,logt);
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			//Creating marker option and setting the latitude and longitude. This will set the marker in the specific location.
			Marker marker =map.addMarker(new MarkerOptions().position(latLng).title(title).snippet(add)
			 .icon(BitmapDescriptorFactory.defaultMarker(0)));
			///Setting the marker.
			marker.showInfoWindow();
			// setting the controls of map.
			map.getUiSettings().setAllGesturesEnabled(true);
			// This throws SecurityException without location permission; the catch absorbs it and
			// the camera move below is then skipped.
			map.setMyLocationEnabled(true);
			//Setting location using camera update.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
		}
		catch(Exception e)
		{
			
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
}

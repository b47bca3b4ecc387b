/*
 * Map activity that centres a satellite map on a latitude and longitude passed as intent extras.
 * It marks the spot with a position overlay and shows the passed address text.
 */
package renvolia.mobile.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class ADDLocator extends MapActivity {

	private MapView mapView;
    private MapController mapController;
    private ADDLocatorOL positionOverlay;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(ADDConstants.CustomR.layout.maplayout());
        mapView = (MapView)findViewById(ADDConstants.CustomR.id.map_view());
        mapController = mapView.getController();
        mapView.setSatellite(true);
        mapView.setStreetView(true);
        
        Bundle extras = getIntent().getExtras(); 
        // GeoPoint takes integer microdegrees, so degrees are scaled by a million; for example,
        // 12.5 becomes 12500000. A missing extra reads as 0.0.
        Double lat = (Double)extras.getDouble("lat") * 1E6;
        Double lng = (Double)extras.getDouble("lng") * 1E6;
        String address = extras.getString("addr");
        
        // Zoom 17 is set before the animation so the map moves to the point already zoomed in.
        mapController.setZoom(17);
        
        GeoPoint point = new GeoPoint(lat.intValue(),lng.intValue()); 
        positionOverlay = new ADDLocatorOL();
        positionOverlay.setLocation(lat.intValue(),lng.intValue()); 
        
        List<Overlay> overlays = mapView.getOverlays();
        overlays.add(positionOverlay);
        
        mapController.animateTo(point); 
        
        TextView myLocationText = (TextView)findViewById(ADDConstants.CustomR.id.myLocationText());
        // The address label is optional in the layout, so it is filled only when the view exists.
        if (myLocationText != null)
        	myLocationText.setText(address);
    }

    @Override
    protected boolean isRouteDisplayed() {
        // Reports that no route is drawn; the map shows only the single position overlay.
        return false;
    }
	
	
}

package renvolia.mobile.app;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's geocoder for the address jobs: it knows the convention center's street address, and no other place. */
@Implements(Geocoder.class)
public class ContentPhoneGeocoder
{
	@Implementation
	protected static boolean isPresent()
	{
		// Reporting a geocoder present makes the app look the address up instead of failing at
		// once.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max)
	{
		List<Address> out = new ArrayList<>();
		// Only this exact address, in any letter case, gets a point. Every other name gets an
		// empty list, which the app reports as an error.
		if ("1301 2nd Avenue South, Minneapolis, MN 55403".equalsIgnoreCase(name))
		{
			Address a = new Address(Locale.US);
			// These are the numbers the directions URL expects as daddr.
			a.setLatitude(44.9695);
			a.setLongitude(-93.2738);
			out.add(a);
		}
		return out;
	}
}

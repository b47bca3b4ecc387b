/*
 * Supplies device identity and screen density to the framework's IDevInfo and converts between dp
 * and pixels. The constructor reads the IMEI, IMSI and density from the app's current activity, so
 * that activity must exist. Height and width stay 0, the device type is fixed at 2, and the
 * Bluetooth MAC stays null.
 */
package renvolia.mobile.app.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.common.IDevInfo;

public class ADDInfo implements IDevInfo {

	int deviceType = 2;
	String btMacId = null;
	String deviceIMEIId;
	String deviceIMSIId;
	int screenHeight; 
	int screenWidth;
	int density;

	public int getDeviceDensity(){
		return density;
	}
	 public int getPxlFromDpi(int dpi){
			// Integer arithmetic truncates: 10 dp at density 213 gives 2130/160, which becomes 13.
			int px = (dpi * density)/160;
			return px;
	        
	}

	public int getPxlFromDpi(double dpi){
		// Rounds instead of truncating: 1.5 dp at density 240 gives 2.25, which becomes 2.
		return (int)Math.round((dpi * density)/160);
	}

	public int getDpiFromPxl(int pxl){
		// Reads the current display metrics rather than the cached density field.
		DisplayMetrics metrics = ADDApp.getTheApp().getActivity().getResources().getDisplayMetrics();
		double dens = metrics.densityDpi;
		// Dividing by a double keeps the fraction until the cast: 30 px at 480 dpi gives 10.
		return (int) ((pxl*160)/dens);
	}
	
	public ADDInfo(){

		TelephonyManager tm = (TelephonyManager)
			ADDApp.getTheApp().getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		deviceIMEIId = tm.getDeviceId();
		// If the telephony service gives no device id, the android_id setting is used instead.
		if (deviceIMEIId == null) {
			deviceIMEIId = Settings.System.getString(
				ADDApp.getTheApp().getActivity().getContentResolver(), "android_id");
		}
		deviceIMSIId = tm.getSubscriberId();
		screenHeight =0;
		screenWidth =0;
		DisplayMetrics metrics = new DisplayMetrics();
		ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.densityDpi;
	}
	
	@Override
	public String getDeviceMakeAndModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check is case-sensitive. Manufacturer "motorola" with model "XT1" gives "Motorola
		// XT1", while a model already prefixed with the manufacturer is returned alone.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		}
		return capitalize(manufacturer) + " " + model;
	}

	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		}
		// Only the first character is uppercased; the rest is kept as it is.
		return Character.toUpperCase(first) + s.substring(1);
	}
	@Override
	public String getBTMacId() {
		return btMacId;
	}
	@Override
	public String getDeviceIMEIId() {
		return deviceIMEIId;
	}
	@Override
	public int getDeviceType() {
		return deviceType;
	}
	@Override
	public int getScreenHeight() {
		return screenHeight;
	}
	@Override
	public int getScreenWidth() {
		return screenWidth;
	}
}

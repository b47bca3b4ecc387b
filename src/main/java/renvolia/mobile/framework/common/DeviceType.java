/*
 * Integer constants identifying a device platform, with zero meaning unknown.
 */
package renvolia.mobile.framework.common;

public class DeviceType 
{
	public static final int UNKNOWN = 0;
	public static final int BLACKBERRY = 1;
	public static final int ANDROID = 2;
	public static final int IPHONE = 3;
}

/*
 * Reports a device's screen size, hardware identifiers, make and model, and platform code.
 */
package renvolia.mobile.framework.common;

public interface IDevInfo
{
    int getScreenWidth();
    int getScreenHeight();
    String getDeviceIMEIId();
    String getBTMacId();
    String getDeviceMakeAndModel();
    int getDeviceType();
}

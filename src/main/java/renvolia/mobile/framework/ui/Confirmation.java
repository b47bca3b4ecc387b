/*
 * Static pass-throughs to the confirmation object from the application's device factory, which is
 * looked up again on each call. show returns whatever that device object returns for the message,
 * mode, callback and composite.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;

class Confirmation
{
	public static void showStatus(String message)
	{
		IDevConfirmation c = Application.getTheApp().GetDeviceFactory()
                .GetConfirmation();
		c.showStatus(message);
	}
	
	public static int show(String message, int mode, ICallBack cb, IDevComposite c)
	{
		IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory()
                .GetConfirmation();
		return confirmation.show(message, mode, cb, c);
	}
}

// Stands in for com.google.android.gcm.GCMRegistrar, the Google Cloud Messaging client library: the checks
// the app makes before it registers. The stand-in comes with the app, so the device check finds nothing
// missing; the manifest check, as the library's, fails with an IllegalStateException when the app does not
// define the permission <package>.permission.C2D_MESSAGE.
package com.google.android.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GCMRegistrar
{
	private GCMRegistrar()
	{
	}

	public static void checkDevice(Context context)
	{
		// the stand-in needs nothing from the device
	}

	public static void checkManifest(Context context)
	{
		String permissionName = context.getPackageName() + ".permission.C2D_MESSAGE";
		try
		{
			context.getPackageManager().getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
	}
}

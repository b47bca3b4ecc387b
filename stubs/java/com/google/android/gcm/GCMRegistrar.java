// Stands in for com.google.android.gcm.GCMRegistrar, the Google Cloud Messaging client library, and for the
// push service's answer to a registration. The stand-in is bundled with the app, so the device and manifest
// checks find nothing missing. register does what the push service would: it gives the app a new
// registration id by broadcasting com.google.android.c2dm.intent.REGISTRATION with extra "registration_id"
// to the app's own package (its receiver hands it to ADDGCMIntentService).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar
{
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	public static void checkDevice(Context context)
	{
		// the stand-in needs nothing from the device
	}

	public static void checkManifest(Context context)
	{
		// the stand-in needs nothing from the manifest
	}

	public static void register(Context context, String... senderIds)
	{
		String regId = "standin-" + UUID.randomUUID();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("registration_id", regId);
		context.sendBroadcast(intent);
	}

	public static String getRegistrationId(Context context)
	{
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}

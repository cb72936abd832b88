/*
 * Reads the network provider's last known location once, when the object is built, and keeps it in
 * a private field. The field stays null when there is no location service or coarse location
 * permission is not granted.
 */
package com.syrono.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Looks up where the device last was (network location), if the app may.
 */
public class MyLocation {

	private Location location;

	public MyLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			// No new fix is requested; this returns whatever position the system already holds,
			// which may be null.
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}
}

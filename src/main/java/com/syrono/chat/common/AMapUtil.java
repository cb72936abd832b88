/*
 * Reads the device's last known position through LocationManager and turns it into a latitude, a
 * longitude or a one-line address. Each getter fetches the position again, so a latitude and a
 * longitude read separately can come from different fixes.
 */
package com.syrono.chat.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.syrono.manager.MyApplication;

import java.io.IOException;
import java.util.List;

/**
 * 定位工具。没有地图SDK：取系统LocationManager最后一次的位置（GPS优先，其次网络），
 * 没有位置或没有定位权限时经纬度为0。
 */
public class AMapUtil {

	private LocationManager mLocationManager;

	public AMapUtil() {
		mLocationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	private Location getLastLocation() {
		try {
			// GPS is asked first; the network provider is only a fallback when GPS has no stored
			// fix.
			Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			return null;
		}
	}

	public double getLatitude() {
		Location location = getLastLocation();
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		Location location = getLastLocation();
		return location == null ? 0 : location.getLongitude();
	}

	/** 当前位置的地址（由Geocoder反查），查不到时为"" */
	public String getLocationStr() {
		Location location = getLastLocation();
		if (location == null) {
			return "";
		}
		try {
			// Geocoder needs a backend service and throws IOException without one, which ends in
			// "".
			List<Address> list = new Geocoder(MyApplication.getInstance()).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			// getMaxAddressLineIndex is -1 when the address has no lines, so this check guards
			// getAddressLine(0).
			if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
				return list.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 经纬度是否在中国范围内（粗略的矩形范围） */
	public static boolean isInChina(String la, String lo) {
		// Throws NumberFormatException for non-numeric text. "39.9" and "116.4" give true. The
		// bounds are strict, so a point exactly on an edge counts as outside.
		double latitude = Double.parseDouble(la);
		double longitude = Double.parseDouble(lo);
		return latitude > 3.86 && latitude < 53.55 && longitude > 73.66 && longitude < 135.05;
	}
}

/*
 * Reports whether the device has a usable network and of which kind, using the active NetworkInfo
 * from ConnectivityManager. isNetworkAvailable and getNetworkType both start from
 * getActiveNetworkInfo, which returns null when no network is active or the lookup throws.
 */
package com.obrilor.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	private static final int TIME_OUT = 10000;
	public static final int TYPE_NONE = -1;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;
	public static final int TYPE_ETHERNET = 3;

	public static boolean isNetworkAvailable(Context context) {
		// A null context reports no network instead of throwing.
		if (context != null) {
			NetworkInfo info = getActiveNetworkInfo(context);
			if (info != null && info.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				return networkInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps platform connection types to this class's codes: wifi 1, mobile 2, ethernet 3; any
	 * other type, or no available network, stays TYPE_NONE (-1).
	 */
	public static int getNetworkType(Context context) {
		int netType = TYPE_NONE;
		try {
			NetworkInfo info = getActiveNetworkInfo(context);
			if (info != null && info.isAvailable()) {
				int type = info.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					netType = TYPE_WIFI;
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					netType = TYPE_MOBILE;
				} else if (type == ConnectivityManager.TYPE_ETHERNET) {
					netType = TYPE_ETHERNET;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netType;
	}
}

/*
 * Every read goes through resetNetState, so isNetworkAvailable and isWifi always report the
 * connection at the moment of the call and refresh the shared cache as they go.
 */
package com.pd.jlm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers. resetNetState re-reads the active connection into the cached state.
 */
public class NetworkUtil {

	private static boolean mNetAvailable;
	/**
	 * -1 when there is no active network.
	 */
	private static int mNetType = -1;

	/** Re-reads the active connection (called on start-up and by every screen's onResume). */
	public static void resetNetState(Context context) {
		NetworkInfo info = getActiveInfo(context);
		mNetAvailable = info != null && info.isConnected();
		mNetType = info == null ? -1 : info.getType();
	}

	public static boolean isNetworkAvailable(Context context) {
		resetNetState(context);
		return mNetAvailable;
	}

	public static boolean isWifi(Context context) {
		resetNetState(context);
		// Both checks are needed, because a Wi-Fi network can be the active one while still not
		// connected.
		return mNetAvailable && mNetType == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}

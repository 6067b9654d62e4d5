package com.calvalin.android.personas.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectionHelper {
	private ConnectionHelper() {
		// Empty constructor
	}

	/**
	 * True when a network is connected or connecting, whatever its type.
	 */
	public static boolean hasConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
}

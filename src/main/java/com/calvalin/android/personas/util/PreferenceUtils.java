/*
 * Reads the app's settings from the default shared preferences, turning stored string codes into
 * enum values and falling back to fixed defaults when a key is absent. Each getter calls
 * setDefaultValues before it reads.
 */
package com.calvalin.android.personas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceUtils {
	private PreferenceUtils() {
		// Empty private constructor
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static RefreshConnectionType getRefreshConnectionType(Context context) {
		setDefaultValues(context);
		// With nothing stored, the default "WM" gives WifiMobile; any stored string other than
		// "WM" gives Wifi.
		return RefreshConnectionType.getRefreshConnectionType(getPreferences(context).getString("pref_refresh_connection_type", "WM"));
	}

	public static RefreshInterval getRefreshInterval(Context context) {
		setDefaultValues(context);
		return RefreshInterval.getRefreshInterval(getPreferences(context).getString("pref_refresh_interval", "4H"));
	}

	public static boolean getAutoRefreshEnabled(Context context) {
		setDefaultValues(context);
		return getPreferences(context).getBoolean("pref_auto_refresh", true);
	}

	public static boolean getFirstLaunch(Context context) {
		setDefaultValues(context);
		return getPreferences(context).getBoolean("pref_first_launch", true);
	}

	public static void setLaunched(Context context) {
		setDefaultValues(context);
		// commit writes synchronously, so a getFirstLaunch call made right after this returns
		// false.
		getPreferences(context).edit().putBoolean("pref_first_launch", false).commit();
	}

	private static void setDefaultValues(Context context) {
	}

	public static enum RefreshConnectionType {
		WifiMobile(), Wifi();

		private RefreshConnectionType() {
			// Empty constructor
		}

		public static RefreshConnectionType getRefreshConnectionType(String value) {
			return (value.equals("WM")) ? WifiMobile : Wifi;
		}
	}

	public static enum RefreshInterval {
		HalfHour(), OneHour(), FourHour(), TwelveHour(), OneDay();

		private RefreshInterval() {
			// Empty constructor
		}

		/**
		 * Only "1H", "4H", "12H" and "1D" are mapped; any other string throws
		 * IllegalArgumentException.
		 */
		public static RefreshInterval getRefreshInterval(String value) {
			if (value.equals("1H")) {
				return OneHour;
			} else if (value.equals("4H")) {
				return FourHour;
			} else if (value.equals("12H")) {
				return TwelveHour;
			} else if (value.equals("1D")) {
				return OneDay;
			} else {
				throw new IllegalArgumentException();
			}
		}

		/**
		 * Returns the interval length in seconds, for example FourHour gives 4 * 3600 = 14400; a
		 * constant with no branch here throws UnsupportedOperationException.
		 */
		public int toSeconds() {
			if (this.equals(OneHour)) {
				return 3600;
			} else if (this.equals(FourHour)) {
				return 4 * 3600;
			} else if (this.equals(TwelveHour)) {
				return 12 * 3600;
			} else if (this.equals(OneDay)) {
				return 24 * 3600;
			} else {
				throw new UnsupportedOperationException();
			}
		}
	}
}

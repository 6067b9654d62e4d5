/*
 * Reads and writes app settings in the app's default SharedPreferences store for the given
 * Context. Each getter fetches the store afresh through getPrefs and falls back to a fixed default
 * when the key is absent: 0 for the launch number, false for the flags and "" for the home path.
 * Each setter takes a new editor from getPrefsEdit, puts one value and calls commit, which writes
 * synchronously on the calling thread. resetPreferences empties that whole store, launch number
 * and authentication flags included.
 */
package com.calvalin.android.personas.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferencesHelper {
    private static final String MOBILE_HD = "MOBILE_HD";
    private static final String FULL_NAME = "FULL_NAME";
    private static final String WARN_ME_ON_3_G = "WARN_ME_ON_3G";
    private static final String WIFI_HD = "WIFI_HD";
    private static final String ONLY_WIFI_STREAM = "ONLY_WIFI_STREAM";
    public static final String ABOUT_APP_VERSION = "app_version";
    public static final String ABOUT_APP_BUILD = "app_build";
    /**
     * The stored key string is what counts; changing it makes launch numbers that are already
     * saved read back as 0.
     */
    private static final String LAUNCH_NUMBER = "laucnh_number";
    private static final String DEVICE_ID = "device_id";
    private static final String AUTHENTICATION_STATUS = "auth_status";
    private static final String CUSTOM_SERVER_URL = "custom_server";
    private static final String ENP_PVR_SERVER_URL = "enp_pvr";
    private static final String ENP_EPG_SERVER_URL = "enp_epg";
    private static final String AUTHENTICATED_ONCE = "authenticated_once";
    private static final String USER_AUTHENTICATED = "user_authenticated";
    private static final String SESSION_USERNAME = "session-username";
    private static final String USER_ID = "user_id";

    /**
     * PreferenceManager returns the default preferences file for the context's package, so other
     * code using the default store shares these keys.
     */
    static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static SharedPreferences.Editor getPrefsEdit(Context context) {
        return getPrefs(context).edit();
    }

    public static void resetPreferences(Context context) {
        SharedPreferences.Editor prefsEdit = getPrefsEdit(context);
        // clear removes every key in the default store, not only the keys named in this class.
        prefsEdit.clear();
        prefsEdit.commit();
    }

    /**
     * Reads 0 on first launch or after resetPreferences. setLaunchNumber unboxes its Long, so
     * passing null throws NullPointerException.
     */
    public static Long getLaunchNumber(Context context) {
        return getPrefs(context).getLong(LAUNCH_NUMBER, 0L);
    }

    public static void setLaunchNumber(Context context, Long launchNumber) {
        SharedPreferences.Editor prefsEdit = getPrefsEdit(context);
        prefsEdit.putLong(LAUNCH_NUMBER, launchNumber);
        prefsEdit.commit();
    }

    public static void setAuthenticatedOnce(Context context, boolean authenticatedOnce) {
        SharedPreferences.Editor prefsEdit = getPrefsEdit(context);
        prefsEdit.putBoolean(AUTHENTICATED_ONCE, authenticatedOnce);
        prefsEdit.commit();
    }

    /**
     * This flag and authenticated_once are separate keys that are written independently. Both read
     * false until something sets them.
     */
    public static boolean isUserAuthenticated(Context context) {
        return getPrefs(context).getBoolean(USER_AUTHENTICATED, false);
    }

    public static void setUserAuthenticated(Context context, boolean authenticated) {
        SharedPreferences.Editor prefsEdit = getPrefsEdit(context);
        prefsEdit.putBoolean(USER_AUTHENTICATED, authenticated);
        prefsEdit.commit();
    }

    public static boolean isAuthenticatedOnce(Context context) {
        return getPrefs(context).getBoolean(AUTHENTICATED_ONCE, false);
    }

    /**
     * The key is the literal "onlyWifi"; renaming it would lose values that are already stored.
     */
    public static boolean isOnlyWifiStatus(Context context) {
        return getPrefs(context).getBoolean("onlyWifi", false);
    }

    public static void saveOnlyWifiStatus(Context context, boolean onlyWifi) {
        SharedPreferences.Editor prefsEdit = getPrefsEdit(context);
        prefsEdit.putBoolean("onlyWifi", onlyWifi);
        prefsEdit.commit();
    }

    /**
     * Returns "" when no home path has been saved.
     */
    public static String getHomePath(Context context) {
        return getPrefs(context).getString("homePath", "");
    }

    public static void saveHomePath(Context context, String homePath) {
        SharedPreferences.Editor prefsEdit = getPrefsEdit(context);
        prefsEdit.putString("homePath", homePath);
        prefsEdit.commit();
    }
}

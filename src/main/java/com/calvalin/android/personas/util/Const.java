/*
 * Holds app-wide constants and the mutable web portal base URL, with a setter that swaps the host
 * at run time and resetUrl to restore the defaults. BASE_URL_START_UP is joined from BASE_URL and
 * BASE_URL_HOME when the class loads and again in resetUrl. Also builds a readable device name
 * from Build fields and a debug base URL for a given environment.
 */
package com.calvalin.android.personas.util;

import android.os.Build;

public class Const {

    public static final Long NUMBER_LAUNCH_TUTORIAL = 3L;
    public static Boolean MUST_CLOSE_TUTORIAL = false;

    public static final String JAVASCRIPT_INTERFACE_OBJECT = "NativeBridge";

    public static final String ERROR_PAGE_NOT_FOUND = "404";

    /**
     * The base URL of the web site.
     */
    public static String BASE_URL = "https://portal.telecom.example";
    public static String BASE_URL_HOME = "/mobilecustomercenter";
    public static String BASE_URL_START_UP = BASE_URL + BASE_URL_HOME;

    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * Only BASE_URL changes here, so BASE_URL_START_UP keeps the address built from the earlier
     * host until resetUrl rebuilds it.
     */
    public static void setBaseUrl(String BASE_URL) {
        Const.BASE_URL = BASE_URL;
    }

    /**
     * Notification names.
     */

    public final static String NOTIFICATION_EVENT_EMITTER = "NOTIFICATION_EVENT_EMITTER";
    public final static String NOTIFICATION_SPINNER = "NOTIFICATION_SPINNER";
    public final static String NOTIFICATION_SELECT_MENU = "NOTIFICATION_SELECT_MENU";
    public final static String NOTIFICATION_OPEN_WIFI_ONLY_ACTIVITY = "NOTIFICATION_OPEN_WIFI_ONLY_ACTIVITY";
    public final static String NOTIFICATION_CLOSE_ACTIVITY = "NOTIFICATION_CLOSE_ACTIVITY";
    public final static String NOTIFICATION_UPDATE_MENU = "NOTIFICATION_UPDATE_MENU";

    /**
     * Restores the default host and home path, then rebuilds BASE_URL_START_UP from the restored
     * values.
     */
    public static void resetUrl(){
        BASE_URL = "https://portal.telecom.example";
        BASE_URL_HOME = "/mobilecustomercenter";
        BASE_URL_START_UP = BASE_URL + BASE_URL_HOME;
    }

    /**
     * Notification for the authenticated user state.
     */

    public final static String NOTIFICATION_USER_AUTHENTICATED_STATE = "NOTIFICATION_USER_AUTHENTICATED_STATE";

    /**
     * Supported language values.
     */

    public interface LangValues {
        String FR = "fr";
        String EN = "en";
        String FR_CA = "fr_CA";
        String EN_CA = "en_CA";
        String DEFAULT = "en";
    }

    /**
     * Example: manufacturer "samsung" with model "SM-G960F" gives "Samsung SM-G960F". A model that
     * already begins with the manufacturer, compared case-sensitively, is returned alone and
     * capitalized.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Null or empty input gives an empty string, and only the first character is ever changed.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getDebugBaseUrl(String environment) {
        return "https://" + environment + "portal.int.telecom.example";
    }
}

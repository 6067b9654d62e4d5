package com.calvalin.android.personas.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvalin.android.personas.menu.ItemInterface;

import java.util.List;
import java.util.Locale;

/**
 * The configuration manager class. It allows to easily get different configuration data without having to redo the
 * same operation over and over.
 */
public class Config {

    //******************************************
    // Private properties
    //******************************************
    private static Config ourInstance = new Config();
    /**
     * Held only in memory by this single instance.
     */
    private String authCookie;
    private List<ItemInterface> mMenu;

    //******************************************
    // Public properties accessors
    //******************************************
    public static Config getInstance() {
        return ourInstance;
    }

    /**
     * The only instance is created once, when the class loads.
     */
    private Config() { }

    /**
     * This method is used to get the device type at runtime
     * @return The device type. Ex: "tablet", "phone".
     */
    public static String getDeviceType(Context context) {
        if(isTablet(context)){
            return "tablet";
        }
        return "phone";
    }

    /**
     * This method is used to know if the screen size is tablet size.
     * @return True or false.
     */
    public static boolean isTablet(Context context) {
        // Both LARGE and XLARGE count as tablet, because the masked size values go up with screen
        // size; an undefined size (0) counts as phone.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * This method is used to get the app language. This can be different from the OS language. We only support fr and
     * en for now and we will default to EN if we cannot find a match.
     */
    public String getLanguage() {
        // The default locale is read on every call. Longer codes are cut to two letters, e.g.
        // "fil" becomes "fi", which then falls back to "en".
        String language = Locale.getDefault().getLanguage();
        if (language.length() > 2) {
            language = language.substring(0, 2);
        }
        if (!language.equals("en") && !language.equals("fr")) {
            language = "en"; // default to english
        }
        return language;
    }

    /**
     * This method is used to store the authentication cookie for later use.
     * @param cookie The authentication cookie.
     */
    public void setAuthCookie(String cookie) {
        this.authCookie = cookie;
    }

    /**
     * This method is used to send back the authentication cookie.
     * @return The authentication cookie.
     */
    public String getAuthCookie() {
        return authCookie;
    }

    /**
     * This method is used to set the menu.
     * @param menu The menu.
     */
    public void setMenu(List<ItemInterface> menu) {
        // After the first call the stored list is refilled in place, so lists already returned by
        // getMenu see the new items. The first call keeps the caller's own list.
        if (mMenu != null) {
            mMenu.clear();
            mMenu.addAll(menu);
        } else {
            mMenu = menu;
        }
    }

    /**
     * This method is used to send back the menu.
     * @return The menu.
     */
    public List<ItemInterface> getMenu() {
        return mMenu;
    }

    /**
     * This method is used to send back a boolean value to know if the phone is connected to a wifi connection.
     * @return True or false.
     */
    public boolean isWifiConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if(isConnected) {
            // A Wi-Fi network that is still connecting also counts.
            return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * This method assembles a full URL from the given path. If the first segment of the path is the same as the
     * last segment of the base URL, that segment is removed from the path before the base URL is prepended.
     */
    public String assembleURL(String url) {
        //1. remove leading slash
        String strippedUrl = url.replaceFirst("^/", "");

        //2. isolate the first segment of the url
        String [] parts = strippedUrl.split("/");
        // Splitting an empty string gives [""], so parts[0] always exists. For "/home/page" it is
        // "home".
        String firstSegment = parts[0];

        //3. parse the base url
        String baseUrl = Const.getBaseUrl();
        parts = baseUrl.split("/");
        String domain = parts[parts.length-1];

        //4. Check if the first segment is the same as the domain from the base url. If it is, remove it from the url
        String path = url;
        if (domain.equalsIgnoreCase(firstSegment)) {
            // The segment is removed from the stripped path, which begins with it with or without
            // a leading slash. replaceFirst reads its pattern as a regular expression, so a '.' in
            // the segment matches any character.
            path = strippedUrl.replaceFirst(firstSegment, "");
        }

        //5. prepend the base url
        return String.format(Const.BASE_URL + "%s", path);
    }

    /**
     * This method is used to send back the version name of the application.
     * @return The version name.
     */
    public String getVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "1.0" is returned when the package lookup fails.
            versionName = "1.0";
        }
        return versionName;
    }

    /**
     * Return whether the intent that started the parameterized Activity wants us to show the home button
     * @param intent Intent that started the activity
     */
    public static boolean showHomeButton(Intent intent) {
        // A missing extra means the home button is not shown.
        return intent.getBooleanExtra("showHomeButton", false);
    }
}

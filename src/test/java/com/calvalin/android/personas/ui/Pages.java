package com.calvalin.android.personas.ui;

import static com.calvalin.android.personas.AppTestSupport.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.calvalin.android.personas.AppTestSupport;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.bridge.BaseJavaScriptInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the portal page: the tests call the NativeBridge object the app attached to a WebView, and
 * read back what the app loads into it.
 */
final class Pages {

    static final String MENU = "{\"title\":\"Accueil\",\"url\":\"/mobilecustomercenter/home\",\"menu\":["
            + "{\"section\":\"ignored\",\"items\":["
            + "{\"icon\":\"h\",\"title\":\"Accueil\",\"url\":\"/mobilecustomercenter/home\"},"
            + "{\"icon\":\"u\",\"title\":\"Consommation\",\"url\":\"/mobilecustomercenter/usage\"}]},"
            + "{\"section\":\"Services\",\"items\":["
            + "{\"icon\":\"b\",\"title\":\"Factures\",\"url\":\"/mobilecustomercenter/bills\"}]}]}";

    private Pages() {
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        AppTestSupport.idleMainLooper();
        return controller;
    }

    /**
     * The splash screen with its page set up, with the home path the portal gives.
     */
    static SplashScreenActivity startedSplash() {
        SplashScreenActivity splash = launch(SplashScreenActivity.class, null).get();
        bridge(splash).initSetup(1, "{\"appBaseUrl\":\"/mobilecustomercenter/home\"}");
        AppTestSupport.idleMainLooper();
        return splash;
    }

    /**
     * Home as the start page opens it, with the menu of MENU.
     */
    static ActivityController<HomeActivity> home() {
        SplashScreenActivity splash = startedSplash();
        bridge(splash).openNavigation(2, MENU);
        AppTestSupport.idleMainLooper();
        return launch(HomeActivity.class, shadowOf(app()).getNextStartedActivity());
    }

    static WebView page(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    static BaseJavaScriptInterface bridge(Activity activity) {
        return bridge(page(activity));
    }

    static BaseJavaScriptInterface bridge(WebView webView) {
        return (BaseJavaScriptInterface) shadowOf(webView).getJavascriptInterface("NativeBridge");
    }

    static String lastLoaded(Activity activity) {
        return lastLoaded(page(activity));
    }

    static String lastLoaded(WebView webView) {
        AppTestSupport.idleMainLooper();
        return shadowOf(webView).getLastLoadedUrl();
    }
}

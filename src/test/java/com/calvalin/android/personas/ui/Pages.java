package com.calvalin.android.personas.ui;

import static com.calvalin.android.personas.AppTestSupport.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.calvalin.android.personas.AppTestSupport;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.bridge.BaseJavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;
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

    /**
     * Robolectric's WebView takes no size from a layout pass: this gives it its parent's size, as
     * the phone's layout does, and returns its shorter side.
     */
    static int layOut(WebView webView) {
        View parent = (View) webView.getParent();
        webView.setRight(parent.getWidth());
        webView.setBottom(parent.getHeight());
        return Math.min(parent.getWidth(), parent.getHeight());
    }

    /**
     * The settings the app sent last to the page through setUpWebApplication.
     */
    static JSONObject settingsSent(WebView webView) throws JSONException {
        String script = lastLoaded(webView);
        String prefix = "javascript:window.Bridge.apply('setUpWebApplication', ";
        return new JSONObject(script.substring(prefix.length(), script.length() - 1)).getJSONObject("settings");
    }
}

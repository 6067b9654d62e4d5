/*
 * The phone for the README's start command: under Robolectric (the host, which plays the device), it
 * starts the usage web service stand-in on loopback, points the app at it, installs the phone's key store
 * (FakeAndroidKeyStore), launches the app's launcher activity as the home screen would, and prints what
 * shows. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
package stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubs.usage.UsageWebService;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        UsageWebService usage = UsageWebService.startForApp();
        FakeAndroidKeyStore.install();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            ShadowWebView page = shadowOf((WebView) activity.findViewById(android.R.id.content).findViewById(
                    activity.getResources().getIdentifier("webview", "id", app.getPackageName())));
            System.out.println("Usage web service: " + usage.uriFormat());
            System.out.println("Activity:          " + activity.getClass().getName());
            System.out.println("Title:             " + activity.getTitle());
            System.out.println("Page loaded:       " + page.getLastLoadedUrl());
            System.out.println("NativeBridge:      " + (page.getJavascriptInterface("NativeBridge") != null ? "attached" : "missing"));
        } finally {
            usage.stop();
        }
    }
}

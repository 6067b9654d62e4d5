/*
 * Robolectric tests act as the portal page by calling the app's NativeBridge object, then check
 * the saved preferences, local broadcasts, scripts loaded back into the WebView, dialogs and the
 * connection error fragment. Each test starts from the process state AppTestSupport resets, with a
 * fake Android key store installed so credentials can be encrypted, and removes that store
 * afterwards. Screens come ready from the Pages helper, and errorFragment and text read the error
 * screen a page shows. The tests idle the main looper after bridge calls and error callbacks, so
 * posted work has run before results are read.
 */
package com.calvalin.android.personas.ui;

import static com.calvalin.android.personas.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvalin.android.personas.AppTestSupport;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.prefs.EncryptedPreferencesHelper;
import com.calvalin.android.personas.prefs.PreferencesHelper;
import com.calvalin.android.personas.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.phone.FakeAndroidKeyStore;

/**
 * The preferences the page sets, biometric login and connection errors.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesBiometricAndErrorsTest {

    /**
     * Page path that navigationIntent passes to NavigationActivity as its "url" extra.
     */
    private static final String NAVIGATION_PAGE = "/mobilecustomercenter/bills";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        FakeAndroidKeyStore.install();
    }

    @After
    public void tearDown() {
        // Removes the fake key store so it does not carry into the next test.
        FakeAndroidKeyStore.uninstall();
    }

    /**
     * The last userAuthenticated call (false) decides the signed-in state. The earlier true still
     * leaves authenticatedOnce set. Each of the two userAuthenticated calls sends one broadcast,
     * so the receiver counts 2.
     */
    @Test
    public void thePageSetsOnlyWifiAndTheSignedInState() {
        SplashScreenActivity splash = Pages.startedSplash();
        // The receiver is registered after startedSplash, so only broadcasts from the calls below
        // are collected.
        List<Intent> authenticated = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                authenticated.add(intent);
            }
        }, new IntentFilter(Const.NOTIFICATION_USER_AUTHENTICATED_STATE));

        Pages.bridge(splash).onlyWifi(2, "{\"onlyWifi\":true}");
        Pages.bridge(splash).userAuthenticated(3, "{\"userAuthenticated\":true}");
        Pages.bridge(splash).userAuthenticated(4, "{\"userAuthenticated\":false}");
        AppTestSupport.idleMainLooper();

        assertTrue(PreferencesHelper.isOnlyWifiStatus(app()));
        assertFalse(PreferencesHelper.isUserAuthenticated(app()));
        assertTrue(PreferencesHelper.isAuthenticatedOnce(app()));
        assertEquals(2, authenticated.size());
    }

    @Test
    public void onlyWifiWithoutWifiIsExplainedAndCanBeTurnedOff() {
        // No Wi-Fi network is set up here, unlike the next test, so the saved onlyWifi preference
        // makes the page show the explanation screen instead of loading.
        PreferencesHelper.saveOnlyWifiStatus(app(), true);

        NavigationActivity navigation = Pages.launch(NavigationActivity.class, navigationIntent()).get();
        Intent onlyWifi = shadowOf(navigation).getNextStartedActivity();
        assertEquals(OnlyWifiActivity.class.getName(), onlyWifi.getComponent().getClassName());

        // The intent NavigationActivity started is launched as a real activity so its disable
        // button can be clicked.
        OnlyWifiActivity explanation = Pages.launch(OnlyWifiActivity.class, onlyWifi).get();
        explanation.findViewById(R.id.only_wifi_disable_button).performClick();
        assertFalse(PreferencesHelper.isOnlyWifiStatus(app()));
        assertTrue(explanation.isFinishing());
    }

    @Test
    public void onlyWifiOnWifiShowsThePage() {
        PreferencesHelper.saveOnlyWifiStatus(app(), true);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network satisfies onlyWifi, so home has no reason to start
        // OnlyWifiActivity.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Pages.home();

        // Pages.home already took the HomeActivity intent from the queue, so any intent still
        // queued would come from home itself.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void biometricLoginHandsTheStoredCredentialsToThePage() {
        HomeActivity home = Pages.home().get();

        // Storing the credentials is acknowledged with the 'ok' callback, and the username is kept
        // in the encrypted preferences.
        Pages.bridge(home).biometricLoginCredential(2, "{\"username\":\"marie@example.org\",\"password\":\"p4ss\"}");
        // The exact strings also fix the two callback formats: 'ok' has no space after the comma,
        // while JSON answers do.
        assertEquals("javascript:window.Bridge.callback(2,['ok'])", Pages.lastLoaded(home));
        assertEquals("marie@example.org", EncryptedPreferencesHelper.getUsername(app()));

        Pages.bridge(home).openBiometric(3, "{}");
        // Idling lets the prompt start before ShadowBiometricPrompt settles its current session.
        AppTestSupport.idleMainLooper();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals("javascript:window.Bridge.callback(3, [{\"username\":\"marie@example.org\",\"password\":\"p4ss\"}])", Pages.lastLoaded(home));

        Pages.bridge(home).openBiometric(4, "{}");
        AppTestSupport.idleMainLooper();
        // A failed or cancelled prompt answers the page with null instead of the credentials.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "Canceled");
        assertEquals("javascript:window.Bridge.callback(4, [null])", Pages.lastLoaded(home));
    }

    @Test
    public void biometricLoginWithoutCredentialsAnswersNull() {
        HomeActivity home = Pages.home().get();

        // With nothing stored, openBiometric answers null without waiting for any prompt result.
        Pages.bridge(home).openBiometric(2, "{}");

        assertEquals("javascript:window.Bridge.callback(2, [null])", Pages.lastLoaded(home));

        // Without a key store nothing can be encrypted, so the credentials are not kept at all.
        FakeAndroidKeyStore.uninstall();
        Pages.bridge(home).biometricLoginCredential(3, "{\"username\":\"marie@example.org\",\"password\":\"p4ss\"}");
        // The plain password must appear in no value of the default shared preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getAll().containsValue("p4ss"));
        Pages.bridge(home).openBiometric(4, "{}");
        assertEquals("javascript:window.Bridge.callback(4, [null])", Pages.lastLoaded(home));
    }

    @Test
    public void aBiometricErrorForgetsTheCredentialsAndTellsTheUser() {
        HomeActivity home = Pages.home().get();
        Pages.bridge(home).biometricLoginCredential(2, "{\"username\":\"marie@example.org\",\"password\":\"p4ss\"}");

        // A biometric error clears the stored password to an empty string, answers 'ok' and shows
        // an alert titled biometric_error_title.
        Pages.bridge(home).biometricLoginError(3, "{}");

        assertEquals("", EncryptedPreferencesHelper.getPassword(app()));
        assertEquals("javascript:window.Bridge.callback(3,['ok'])", Pages.lastLoaded(home));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.biometric_error_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void offlineStartShowsTheConnectionErrorAndRetryShowsEachPageAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network is kept so it can be restored before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Pages.launch(SplashScreenActivity.class, null).get();
        WebView page = Pages.page(splash);

        Fragment error = errorFragment(splash);
        assertEquals(app().getString(R.string.error_title_connection), text(error, R.id.error_title));
        assertEquals(app().getString(R.string.error_message_connection), text(error, R.id.error_message));
        // While offline the page is set to load only from cache. After the retry it returns to
        // LOAD_DEFAULT.
        assertEquals(WebSettings.LOAD_CACHE_ONLY, page.getSettings().getCacheMode());

        Pages.bridge(splash).initSetup(2, "{\"appBaseUrl\":\"/mobilecustomercenter/home\"}");
        AppTestSupport.idleMainLooper();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retrying removes the error fragment and loads the start page URL again.
        error.getView().findViewById(R.id.retry_button).performClick();
        AppTestSupport.idleMainLooper();

        assertNull(errorFragment(splash));
        assertEquals(WebSettings.LOAD_DEFAULT, page.getSettings().getCacheMode());
        assertEquals(Const.BASE_URL_START_UP, Pages.lastLoaded(splash));

        Pages.bridge(splash).openModal(3, "{\"url\":\"/mobilecustomercenter/modal/options\"}");
        AppTestSupport.idleMainLooper();
        WebView modalPage = (WebView) splash.findViewById(R.id.webviewSmall);
        // The modal WebView has its own NativeBridge and is set up through it before the load
        // error.
        Pages.bridge(modalPage).initSetup(4, "{}");
        // A timeout shows the generic error title, not the connection title used when offline.
        shadowOf(modalPage).getWebViewClient().onReceivedError(modalPage, WebViewClient.ERROR_TIMEOUT, "timeout", "x");
        AppTestSupport.idleMainLooper();
        assertEquals(app().getString(R.string.error_title_generic), text(errorFragment(splash), R.id.error_title));

        errorFragment(splash).getView().findViewById(R.id.retry_button).performClick();
        AppTestSupport.idleMainLooper();

        assertNull(errorFragment(splash));
        // Retrying the modal reloads its path joined to the portal origin.
        assertEquals("https://portal.telecom.example/mobilecustomercenter/modal/options", Pages.lastLoaded(modalPage));
    }

    @Test
    public void loadErrorsShowTheMessageOfTheirKind() {
        NavigationActivity navigation = Pages.launch(NavigationActivity.class, navigationIntent()).get();
        WebView page = Pages.page(navigation);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // ERROR_BAD_URL shows no error screen at all. Host lookup and connect errors each show
        // one, with different titles.
        client.onReceivedError(page, WebViewClient.ERROR_BAD_URL, "bad url", "x");
        AppTestSupport.idleMainLooper();
        assertNull(errorFragment(navigation));

        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "x");
        AppTestSupport.idleMainLooper();
        assertEquals(app().getString(R.string.error_title_generic), text(errorFragment(navigation), R.id.error_title));

        // The page is shown again before the third error. errorFragment returns the first
        // ConnectionErrorFragment it finds, so the title read below comes from the connect error.
        navigation.showWebView();
        AppTestSupport.idleMainLooper();
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "connect", "x");
        AppTestSupport.idleMainLooper();
        assertEquals(app().getString(R.string.error_title_connection), text(errorFragment(navigation), R.id.error_title));
    }

    private static Intent navigationIntent() {
        // No showHomeButton extra is set, only the title and url a navigation call would pass.
        return new Intent(app(), NavigationActivity.class).putExtra("title", "Factures").putExtra("url", NAVIGATION_PAGE);
    }

    /**
     * Returns the first ConnectionErrorFragment in the support fragment manager, or null when no
     * error screen is shown; tests assert null after a retry.
     */
    private static Fragment errorFragment(PageActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConnectionErrorFragment) {
                return fragment;
            }
        }
        return null;
    }

    private static String text(Fragment fragment, int id) {
        // Needs a fragment that has a view; a null fragment from errorFragment ends in a
        // NullPointerException.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}

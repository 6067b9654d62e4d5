/*
 * Hosts a WebView that loads a web app and answers the web app's native calls. Either onCreateView
 * overload inflates the layout and calls initWebView, which registers a spinner broadcast
 * receiver, sets up the WebView on the UI thread and loads the subclass's getUrl(). The spinner is
 * shown on creation, on resume and on a "showSpinner" broadcast. It is hidden by
 * stopSpinnerAnimating, by a broadcast without that flag, or by a load error in BaseWebViewClient.
 * initSetup sends device settings back by running JavaScript through execute, and most other
 * bridge methods forward to a BridgeCommonActions built over this fragment.
 */
package com.calvalin.android.personas.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvalin.android.personas.BuildConfig;
import com.calvalin.android.personas.EspaceClientApp;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.bridge.BridgeCommonActions;
import com.calvalin.android.personas.bridge.BridgeInterface;
import com.calvalin.android.personas.prefs.PreferencesHelper;
import com.calvalin.android.personas.util.Config;
import com.calvalin.android.personas.util.ConnectionHelper;
import com.calvalin.android.personas.util.Const;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment containing a common View in which information is shown.
 */
public abstract class BaseWebViewFragment extends DownloadManagerWebViewFragment implements BridgeInterface {

    protected static final String TAG = "BaseWebViewFragment";

    private BridgeCommonActions mBridgeCommonActions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in a static field, so every instance shares the last application context assigned
        // here.
        mAppHelper = (EspaceClientApp) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs this class's onCreate again before inflating, so mAppHelper is set even when the
        // view is created on its own path.
        onCreate(savedInstanceState);
        mContentView = inflater.inflate(R.layout.fragment_web_view, container, false);
        initWebView(null);
        // mBridgeCommonActions is only assigned in the onCreateView overloads, so onStart and
        // every forwarding bridge method depend on the view having been created first.
        mBridgeCommonActions = new BridgeCommonActions(this);
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The static flag is cleared before closeTutorial runs, so only the first fragment to
        // start after it is set closes the tutorial.
        if (Const.MUST_CLOSE_TUTORIAL) {
            Const.MUST_CLOSE_TUTORIAL = false;
            mBridgeCommonActions.closeTutorial();
        }
    }

    /**
     * Overload for callers that pass an object to expose to page JavaScript as "NativeBridge". It
     * calls the superclass onCreate directly, so mAppHelper is not assigned on this path, and it
     * inflates without a parent.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Object object) {
        super.onCreate(savedInstanceState);
        mContentView = inflater.inflate(R.layout.fragment_web_view, null);
        initWebView(object);
        mBridgeCommonActions = new BridgeCommonActions(this);
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the spinner on every resume, because the reload below would otherwise run with no
        // loading indicator.
        startAnimating();
        if (getActivity() instanceof NavigationActivity) {
            // Inside a NavigationActivity, a false flag skips exactly one reload and then sets the
            // flag back to true, so the next resume reloads. Outside one, every resume reloads.
            if (((NavigationActivity) getActivity()).shouldReloadWebView) {
                // Pages whose URL contains the login path are never reloaded here, so a resume
                // cannot interrupt a login in progress.
                if (getUrl() != null && !getUrl().contains("/mobilecustomercenter/login")) {
                    loadUrl(null);
                }
            } else {
                ((NavigationActivity) getActivity()).shouldReloadWebView = true;
            }
        } else if (getUrl() != null && !getUrl().contains("/mobilecustomercenter/login")) { // Do not reload the webview during login
            loadUrl(null);
        }
    }

    /**
     * Subclasses return true to allow pinch zoom. Built-in zoom controls stay off either way.
     */
    protected boolean supportZoom() {
        return false;
    }


    /**
     * Each call registers mMessageReceiver again. onDestroy unregisters it once.
     */
    protected void initWebView(final Object object) {
        // register local broadcast intent for spinner
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("NOTIFICATION_SPINNER"));

        // The view lookups, settings and first load all run inside this Runnable, so mWeb and the
        // spinner views stay null until it has run on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            AssetManager mgr = getActivity().getAssets();
            Typeface tf = Typeface.createFromAsset(mgr, "CalvalinEspaceClient-Regular-webfont.ttf");

            mWeb = mContentView.findViewById(R.id.webview);
            mBackgroundSpinner = mContentView.findViewById(R.id.spinnerbg);
            mSpinner = mContentView.findViewById(R.id.spinner);
            mSpinner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mSpinner.setTypeface(tf);
            startAnimating();


            // A null object leaves the page without a "NativeBridge" interface.
            if (object != null) {
                mWeb.addJavascriptInterface(object, "NativeBridge");
            }
            // With no connection, an error is shown and the WebView reads only from its cache, so
            // pages loaded before can still appear offline.
            if (ConnectionHelper.hasConnection(getActivity().getApplicationContext())) {
                mWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                ((FragmentManagerInterface)getActivity()).showError(R.string.error_title_connection, R.string.error_message_connection);
                mWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }

            mWeb.setWebChromeClient(new WebChromeClient());
            // The subclass supplies the client, usually a BaseWebViewClient, which handles errors
            // and decides which URLs leave the WebView.
            mWeb.setWebViewClient(getWebViewClient());
            WebSettings webSettings = mWeb.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(supportZoom());
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);
            mWeb.setVerticalScrollBarEnabled(true);
            mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWeb.setHorizontalScrollBarEnabled(true);
            mWeb.setBackgroundColor(Color.TRANSPARENT);

            // Set the download listener to handle the download
            initDownloadListenerOnWebView(mWeb);

            loadUrl(null);
            }
        });
    }


    /**
     * Returns without effect once the fragment is detached, because getActivity() is then null.
     */
    public void startAnimating() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rotation is started again on each call, so repeated calls restart the spin
                // instead of stacking it.
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim
                        .rotate );

                mSpinner.startAnimation(animation);
                mBackgroundSpinner.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.VISIBLE);
            }
        });
    }

    public void stopAnimating() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSpinner.clearAnimation();
                mBackgroundSpinner.setVisibility(View.GONE);
                mSpinner.setVisibility(View.GONE);
            }
        });
    }


    /**
     * A null url reloads the subclass's getUrl(). Any other value is a path that Config turns into
     * a full URL.
     */
    public void loadUrl(final String url) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url == null) {
                    mWeb.loadUrl(getUrl());
                } else {
                    mWeb.loadUrl(Config.getInstance().assembleURL(url));
                }
            }
        });
    }

    @Override
    public void stopSpinnerAnimating() {
        stopAnimating();
    }

    /**
     * Called when the web app is ready. callBackId and data are not used. The settings are
     * pushed back through setUpWebApplication.
     */
    @Override
    public void initSetup(int callBackId, String data) {
        //WebApp call executed when the webApp is ready to get the commands from the MobileApp

        try {
            // The message has the shape {"settings":{...}}. "modal" is sent as the string "false",
            // while "onlyWifi" and "showTutorial" are JSON booleans.
            JSONObject json = new JSONObject();
            JSONObject jsonSettings = new JSONObject();

            try {
                jsonSettings.put("type", getDeviceType());
                jsonSettings.put("os", "android");
                jsonSettings.put("version", android.os.Build.VERSION.RELEASE);
                jsonSettings.put("locale", Config.getInstance().getLanguage()); //our current language in the app
                jsonSettings.put("modal", "false");
                jsonSettings.put("onlyWifi", PreferencesHelper.isOnlyWifiStatus(getActivity()));

                int height = mWeb.getHeight();
                int width = mWeb.getWidth();
                // Sends the smaller side, so a 1080x1920 WebView reports 1080 in either
                // orientation.
                int viewHeight = height < width ? height : width;

                // The WebView's size is already in pixels, so it is sent as it is.
                jsonSettings.put("viewHeight", viewHeight);
                jsonSettings.put("appVersion", Config.getInstance().getVersion(getActivity()));

                // True only when three things hold: the tutorial has not been shown in this
                // process, the launch count is at most NUMBER_LAUNCH_TUTORIAL, and the user has
                // never authenticated.
                jsonSettings.put("showTutorial", !EspaceClientApp.isTutorialWasShown
                                                && PreferencesHelper.getLaunchNumber(getActivity()) <= Const.NUMBER_LAUNCH_TUTORIAL
                                                && !PreferencesHelper.isAuthenticatedOnce(getActivity()));
                jsonSettings.put("deviceName", Const.getDeviceName());
                json.put("settings", jsonSettings);


                //First call to give the settings to the web app
                String jsonString = "javascript:window.Bridge.apply('setUpWebApplication', " + json + ")";
                execute(jsonString);
            } catch (JSONException e) {
                // A failure while building the JSON is only printed, and the web app then receives
                // no settings.
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies by the display's logical density and rounds to the nearest pixel.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContentView.getResources().getDisplayMetrics();
        // This scales by the logical density, e.g. 400 at density 2.0 gives 800.
        return Math.round(dp * displayMetrics.density);
    }

    private String getDeviceType() {
        return Config.isTablet(getActivity()) ? "tablet" : "phone";
    }

    /**
     * Loading a "javascript:" URL runs the script in the current page. Posting to the WebView runs
     * it on the UI thread even when the call comes from a JavaScript interface thread.
     */
    @Override
    public void execute(final String string) {
        mWeb.post(new Runnable() {
            @Override
            public void run() {
                mWeb.loadUrl(string);
            }
        });
    }

    /**
     * From here on, bridge methods delegate to mBridgeCommonActions unchanged. The exceptions are
     * openModal, which always passes false as its third argument, and executeOpenPdf, which loads
     * the URL itself.
     */
    @Override
    public void openHome(String title, String url, List items) {
        mBridgeCommonActions.openHome(title, url, items);
    }

    @Override
    public void openNavigation(String title, String url, boolean isShowHomeButton) {
        mBridgeCommonActions.openNavigation(title, url, isShowHomeButton);
    }

    @Override
    public void updateWebView(String title, String url) {
        mBridgeCommonActions.updateWebView(title, url);
    }

    @Override
    public void updateMenu(int callBackId, String data) {
        mBridgeCommonActions.updateMenu(callBackId, data);
    }

    @Override
    public void openModal(int callBackId, String data) {
        mBridgeCommonActions.openModal(callBackId, data, false);
    }

    @Override
    public void openTutorial(String data) {
        mBridgeCommonActions.openTutorial(data);
    }

    @Override
    public void closeTutorial() {
        mBridgeCommonActions.closeTutorial();
    }

    @Override
    public void openConfirmation(int callBackId, String data) {
        mBridgeCommonActions.openConfirmation(callBackId, data);
    }

    @Override
    public void inputPopup(int callBackId, String data) {
        mBridgeCommonActions.inputPopup(callBackId, data);
    }

    @Override
    public void openError(int callBackId, String data) {
        mBridgeCommonActions.openError(callBackId, data);
    }

    @Override
    public void openPhoneCall(int callBackId, String data) {
        mBridgeCommonActions.openPhoneCall(callBackId, data);
    }

    @Override
    public void illicoInstalled(int callBackId, String data) {
        mBridgeCommonActions.illicoInstalled(callBackId, data);
    }

    @Override
    public void illicoOpen(int callBackId, String data) {
        mBridgeCommonActions.illicoOpen(callBackId, data);
    }

    @Override
    public void openPasswordError(int callBackId, String data) {
        mBridgeCommonActions.openPasswordError(callBackId, data);
    }

    @Override
    public void openUrl(int callBackId, String data) {
        mBridgeCommonActions.openUrl(callBackId, data);
    }

    @Override
    public void onlyWifi(int callBackId, String data) {
        mBridgeCommonActions.onlyWifi(callBackId, data);
    }

    @Override
    public void userAuthenticated(int callBackId, String data) {
        mBridgeCommonActions.userAuthenticated(callBackId, data);
    }

    @Override
    public void openNavigationWithMenu(int callBackId, String data) {
        mBridgeCommonActions.openNavigationWithMenu(callBackId, data);
    }

    @Override
    public void showLoader(int callBackId, String data) {
        mBridgeCommonActions.showLoader(callBackId, data);
    }

    @Override
    public void hideLoader(int callBackId, String data) {
        mBridgeCommonActions.hideLoader(callBackId, data);
    }

    @Override
    public void saveHomePathPref(int callBackId, String data) {
        mBridgeCommonActions.saveHomePathPref(callBackId, data);
    }

    @Override
    public void backOnProceed(String event) {
        mBridgeCommonActions.backOnProceed(event);
    }

    @Override
    public void openPdf(int callBackId, String data) {
        mBridgeCommonActions.openPdf(callBackId, data);
    }

    @Override
    public void executeOpenPdf(final String url, final String filename) {
        // The filename is stored before the load is posted, so it is already in place when the URL
        // starts loading.
        setFilename(filename);
        mWeb.post(new Runnable() {
            @Override
            public void run() {
                mWeb.loadUrl(url);
            }
        });
    }

    @Override
    public void addEvent(String data) {
        mBridgeCommonActions.addEvent(data);
    }

    @Override
    public void openBiometric(int callBackId, String data) {
        mBridgeCommonActions.openBiometric(callBackId, data);
    }

    @Override
    public void biometricLoginCredential(int callBackId, String data) {
        mBridgeCommonActions.biometricLoginCredential(callBackId, data);
    }

    @Override
    public void biometricLoginError(int callBackId, String data) {
        mBridgeCommonActions.biometricLoginError(callBackId, data);
    }

    // handler for received Intents for the "NOTIFICATION_SPINNER" event
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("showSpinner", false)) {
                startAnimating();
            } else {
                stopAnimating();
            }
        }
    };


    @Override
    public void onDestroy() {
        // Removes the receiver registered in initWebView before the fragment is torn down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * WebView client tracking the page load and reporting load errors
     */
    protected class BaseWebViewClient extends WebViewClient {

        /**
         * Hides the outer class's TAG inside this client.
         */
        protected static final String TAG = "BaseWebViewClient";
        /**
         * Starts true and is cleared when any page finishes loading.
         */
        boolean timeout = true;


        public BaseWebViewClient() {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The spinner is stopped for every error code, including the ones that show no message
            // below.
            stopAnimating();

            if (view == null) {
                return;
            }

            // In builds with the popup URL flag, a timeout or failed host lookup resets the URL
            // and restarts at the splash screen. Execution then continues, so the generic error
            // below is still shown.
            if (BuildConfig.IS_POPUP_URL_ENABLED && (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP)) {
                Const.resetUrl();
                Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }


            Log.v("ERROR", "Error type ="+errorCode );

            // Connection and unknown errors show the connection message. Timeout, host lookup and
            // missing-file errors show the generic one. Any other code shows nothing.
            if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_UNKNOWN) {
                ((FragmentManagerInterface)getActivity()).showError(R.string.error_title_connection, R.string.error_message_connection);

            } else if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
                ((FragmentManagerInterface)getActivity()).showError(R.string.error_title_generic, R.string.error_message_generic);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            timeout = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Returning true makes the WebView skip the load, so openOutsidePortal decides which
            // URLs leave the WebView.
            return openOutsidePortal(url);
        }

    }

    /**
     * Gives the URL loaded on creation, on resume and by loadUrl(null). A null value stops
     * onResume from reloading.
     */
    public abstract String getUrl();
    public abstract WebViewClient getWebViewClient();

    protected WebView mWeb;
    protected View mBackgroundSpinner;
    protected TextView mSpinner;
    protected View mContentView;
    private Button btnPdf;
    private Button btnEvent;
    /**
     * Static, so it survives individual fragments and is shared by all subclasses.
     */
    protected static EspaceClientApp mAppHelper;
}

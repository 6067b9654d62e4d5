/*
 * Shows a full-screen tutorial page in a WebView and connects it to native code through a
 * JavaScript bridge. onCreateView builds the bridge objects, inflates the layout and calls
 * initWebView, which registers a spinner broadcast receiver, configures the WebView and loads the
 * URL taken from the fragment arguments. When the page calls initSetup through the bridge, a
 * settings JSON is sent back by running a javascript: URL. Most other bridge callbacks are passed
 * straight to a shared BridgeCommonActions helper. The navigation bar, action bar and bottom
 * navigation are hidden in onActivityCreated and restored in onDestroy, which also unregisters the
 * receiver.
 */
package com.calvalin.android.personas.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.calvalin.android.personas.EspaceClientApp;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.bridge.BaseJavaScriptInterface;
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
 * Tutorial screen fragment displayed in a web view, shown in full screen.
 */
public class TutorialFragment extends DownloadManagerWebViewFragment implements BridgeInterface {

    public static final String TAG = "TutorialFragment";
    /**
     * Bundle keys written by newInstance; ARG_URL_STRING is read back by loadUrl when it is given
     * a null URL.
     */
    private static final String ARG_URL_STRING = "ARG_URL_STRING";
    private static final String ARG_VIEW_IS_VISIBLE = "ARG_VIEW_IS_VISIBLE";

    /**
     * The webview displaying the tutorial
     */
    protected WebView mWeb;
    /**
     * The loading spinner text
     */
    protected TextView mSpinner;
    /**
     * The loading spinner background view
     */
    protected View mBackgroundSpinner;
    /**
     * The JavaScript interface exposed to the webview
     */
    private BaseJavaScriptInterface javaScriptClass;
    /**
     * Created in onCreateView with this fragment as its host; every delegating bridge method below
     * depends on it having been set.
     */
    private BridgeCommonActions mBridgeCommonActions;
    /**
     * System UI visibility flags saved by setFullScreenUI so that restoreScreenUI can write back
     * the exact previous value.
     */
    private int oldOptions;
    protected View mContentView;

    /**
     * Static, so it is shared by all instances and reassigned from the application context in each
     * onCreate.
     */
    protected static EspaceClientApp mAppHelper;

    /**
     * Shows or hides the loading spinner on spinner notifications.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so a NOTIFICATION_SPINNER broadcast without
            // "showSpinner" hides the spinner.
            if (intent.getBooleanExtra("showSpinner", false)) {
                startAnimating();
            } else {
                stopAnimating();
            }
        }
    };

    /**
     * Used to pass a URL string to new instances of this fragment.
     *
     * @param urlString
     */
    public static TutorialFragment newInstance(String urlString, boolean viewIsVisible) {
        // The URL and flag go into the arguments Bundle rather than fields because Android keeps
        // arguments when it re-creates the fragment.
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL_STRING, urlString);
        args.putBoolean(ARG_VIEW_IS_VISIBLE, viewIsVisible);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Default empty constructor.
     */
    public TutorialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppHelper = (EspaceClientApp) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bridge object is told this fragment is its current web view, then handed to the
        // private overload, which registers it under the name NativeBridge.
        javaScriptClass = new BaseJavaScriptInterface(getActivity());
        javaScriptClass.setCurrentWebView(this);
        mBridgeCommonActions = new BridgeCommonActions(this);
        return onCreateView(inflater, container, savedInstanceState, javaScriptClass);
    }

    private View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Object javascript) {
        super.onCreate(savedInstanceState);
        // mContentView must be assigned before initWebView runs, because that method's runnable
        // looks up the WebView and spinner views inside it.
        mContentView = inflater.inflate(R.layout.fragment_tutorial, null);

        initWebView(javascript);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "CalvalinEspaceClient-Regular-webfont.ttf");

        final Button closeBtn = mContentView.findViewById(R.id.close_button);
        closeBtn.setTypeface(tf);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing pops the fragment back stack rather than finishing the host activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Full-screen mode is applied here because it reads and changes the activity window,
        // action bar and bottom navigation.
        setFullScreenUI();
    }

    @SuppressWarnings("deprecation")
    protected void initWebView(final Object javascript) {
        // The receiver listens for the "NOTIFICATION_SPINNER" action and stays registered until
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("NOTIFICATION_SPINNER"));
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it to that thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWeb = mContentView.findViewById(R.id.webview);
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "CalvalinEspaceClient-Regular-webfont.ttf");
                mBackgroundSpinner = mContentView.findViewById(R.id.spinnerbg);
                mSpinner = mContentView.findViewById(R.id.spinner);
                mSpinner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mSpinner.setTypeface(tf);
                // The spinner is shown before loading starts and is hidden by a spinner broadcast,
                // the bridge's stopSpinnerAnimating, or onReceivedError.
                startAnimating();

                if (javascript != null) {
                    // Page scripts reach this object as window.NativeBridge; with a null interface
                    // the page simply has no bridge.
                    mWeb.addJavascriptInterface(javascript, "NativeBridge");
                }

                // When offline, an error is shown and the WebView is limited to its cache, so only
                // a previously cached page can display; when online, normal cache rules apply.
                if (ConnectionHelper.hasConnection(getActivity().getApplicationContext())) {
                    mWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    ((FragmentManagerInterface) getActivity()).showError(R.string.error_title_connection, R.string.error_message_connection);
                    mWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                }
                mWeb.setWebChromeClient(new WebChromeClient());
                mWeb.setWebViewClient(new LocalWebViewClient());
                WebSettings webSettings = mWeb.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Enable/disable zoom according to override.
                webSettings.setSupportZoom(supportZoom());
                webSettings.setBuiltInZoomControls(false);
                webSettings.setDomStorageEnabled(true);
                webSettings.setAllowFileAccess(true);

                mWeb.setVerticalScrollBarEnabled(true);
                mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                mWeb.setHorizontalScrollBarEnabled(true);
                mWeb.setBackgroundColor(Color.TRANSPARENT);

                // Attaches the parent class's download handling to this WebView before the first
                // load.
                initDownloadListenerOnWebView(mWeb);

                // A null URL makes loadUrl use the URL from the fragment arguments.
                loadUrl(null);
            }
        });
    }

    public void startAnimating() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                mSpinner.startAnimation(animation);
                mBackgroundSpinner.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.VISIBLE);
            }
        });
    }

    public void stopAnimating() {
        // Skips the UI work when the fragment is detached, because getActivity then returns null;
        // broadcasts and WebView callbacks can arrive after detaching.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSpinner.clearAnimation();
                    mBackgroundSpinner.setVisibility(View.GONE);
                    mSpinner.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Load the webview url.
     *
     * @param url the URL to load, or null to load the URL passed in the fragment arguments
     */
    public void loadUrl(final String url) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url == null) {
                    // Both branches pass their string through assembleURL, so callers supply the
                    // value assembleURL expects rather than a final address.
                    mWeb.loadUrl(Config.getInstance().assembleURL(getArguments().getString(ARG_URL_STRING)));
                } else {
                    mWeb.loadUrl(Config.getInstance().assembleURL(url));
                }
            }
        });
    }

    @Override
    public void execute(final String url) {
        // Posting to the WebView's queue moves the load onto the UI thread, since bridge calls
        // from page JavaScript arrive on a WebView background thread; the URL is loaded unchanged,
        // so javascript: URLs run as scripts.
        mWeb.post(new Runnable() {
            @Override
            public void run() {
                mWeb.loadUrl(url);
            }
        });
    }

    @Override
    public void initSetup(final int callBackId, final String data) {
        try {
            // The static flag is set before the settings are built, and the showTutorial
            // expression below reads it again.
            EspaceClientApp.isTutorialWasShown = true;
            JSONObject json = new JSONObject();

            JSONObject jsonSettings = new JSONObject();
            try {
                jsonSettings.put("type", getDeviceType());
                jsonSettings.put("os", "android");
                jsonSettings.put("version", Build.VERSION.RELEASE);
                jsonSettings.put("locale", Config.getInstance().getLanguage());
                jsonSettings.put("modal", "false");
                jsonSettings.put("onlyWifi", PreferencesHelper.isOnlyWifiStatus(getActivity()));
                // viewHeight is the smaller side, so it does not depend on orientation: a
                // 1080x1920 portrait view and a 1920x1080 landscape view both give 1080.
                int currentHeight = (mWeb.getHeight() < mWeb.getWidth()) ? mWeb.getHeight() : mWeb.getWidth();
                // The WebView's size is already in pixels, so it is sent as it is.
                jsonSettings.put("viewHeight", currentHeight);
                jsonSettings.put("appVersion", Config.getInstance().getVersion(getActivity()));
                // showTutorial is true only when all three conditions are false: flag unset,
                // launch count not above NUMBER_LAUNCH_TUTORIAL, and never authenticated.
                jsonSettings.put("showTutorial",
                        EspaceClientApp.isTutorialWasShown ||
                                PreferencesHelper.getLaunchNumber(getActivity()) > Const.NUMBER_LAUNCH_TUTORIAL ||
                                PreferencesHelper.isAuthenticatedOnce(getActivity())
                                ? false
                                : true);
                jsonSettings.put("deviceName", Const.getDeviceName());

                json.put("settings", jsonSettings);
                // The JSON becomes the argument of window.Bridge.apply('setUpWebApplication',
                // ...), run in the page through execute.
                final String setupScript = "javascript:window.Bridge.apply('setUpWebApplication', "
                        + JSONObjectInstrumentation.toString(json) + ")";
                execute(setupScript);

            } catch (JSONException e) {
                // A JSON error is only printed; no setup script is sent, so the page receives no
                // settings.
                e.printStackTrace();
            }

        } catch (Exception ex) {
            // Any other failure is also only printed and is not rethrown to the bridge caller.
            ex.printStackTrace();
        }
    }

    private int dpToPx(int dp) {
        float density = mContentView.getResources().getDisplayMetrics().density;
        // Scales by screen density and rounds; for example, with density 2.75, 16 dp gives 16 ×
        // 2.75 = 44 px.
        return Math.round(dp * density);
    }

    private String getDeviceType() {
        if (Config.isTablet(getActivity())) {
            return "tablet";
        } else return "phone";
    }

    @Override
    public void openHome(String title, String url, List items) {
        // This and the following bridge callbacks forward their arguments unchanged to
        // BridgeCommonActions, which holds the behaviour shared between bridge hosts.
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
        // Unlike the other forwarders, this one adds a fixed true argument to the helper call.
        mBridgeCommonActions.openModal(callBackId, data, true);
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
    public void onlyWifi(int callBackId, String data) {
        mBridgeCommonActions.onlyWifi(callBackId, data);
    }

    @Override
    public void userAuthenticated(int callBackId, String data) {
        mBridgeCommonActions.userAuthenticated(callBackId, data);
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
    public void openPdf(int callBackId, String data) {
        mBridgeCommonActions.openPdf(callBackId, data);
    }

    @Override
    public void executeOpenPdf(final String url, final String filename) {
        // The filename is stored in the parent class before the load is queued, so it is already
        // set when the URL starts loading.
        setFilename(filename);
        mWeb.post(new Runnable() {
            @Override
            public void run() {
                mWeb.loadUrl(url);
            }
        });
    }

    @Override
    public void backOnProceed(String event) {
        mBridgeCommonActions.backOnProceed(event);
    }

    @Override
    public void addEvent(String data) {
        mBridgeCommonActions.addEvent(data);
    }

    @Override
    public void stopSpinnerAnimating() {
        // Going through stopAnimating keeps its detached-activity check for bridge calls.
        stopAnimating();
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

    @Override
    public void onDestroy() {
        // Cleanup runs before super.onDestroy while the activity is still reachable, because the
        // receiver, the event emitter and the window flags all depend on it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        javaScriptClass.unregisterEventEmitter();
        restoreScreenUI();
        super.onDestroy();
    }

    private void setFullScreenUI() {
        oldOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
        // Adds the hide-navigation bit to the current flags without clearing others; for example,
        // saved flags 0 become 0x2.
        int newOptions = oldOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(newOptions);

        if(((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
        // Only HomeActivity has a bottom navigation view; other host activities skip this step.
        if(getActivity() instanceof HomeActivity){
            ((HomeActivity)getActivity()).hideBottomNavigationView();
        }
    }

    private void restoreScreenUI() {
        // Writing back the saved value instead of clearing one bit keeps any flags the activity
        // had set before this fragment.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(oldOptions);

        if(((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        if(getActivity() instanceof HomeActivity){
            ((HomeActivity)getActivity()).showBottomNavigationView();
        }
    }

    @Override
    public Fragment getFragment() {
        // Lets bridge helpers reach this fragment through the BridgeInterface type.
        return this;
    }

    /**
     * Subclasses may override this to allow zooming; built-in zoom controls stay disabled either
     * way.
     */
    protected boolean supportZoom() {
        return false;
    }

    /**
     * Customized WebViewClient intended to intercept failed loadings to display network information.
     */
    protected class LocalWebViewClient extends WebViewClient {

        protected static final String TAG = "BaseWebViewClient";

        boolean timeout = true;

        public LocalWebViewClient() {
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The spinner is stopped for every error, even before the null-view check returns.
            stopAnimating();

            if (view == null) {
                return;
            }

            // Connect and unknown errors show the connection message; timeout, host lookup and
            // file-not-found show the generic one; any other code only stops the spinner.
            if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_UNKNOWN) {
                ((FragmentManagerInterface) getActivity()).showError(R.string.error_title_connection, R.string.error_message_connection);
            } else if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
                ((FragmentManagerInterface) getActivity()).showError(R.string.error_title_generic, R.string.error_message_generic);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            timeout = false;
            if (view == null) {
                return;
            }

            // The webview does not call onReceivedError for HTTP error pages, so a 404 page is detected from its title.
            String title = view.getTitle();
            // This is a substring match: a title such as "Error 404" triggers the generic error,
            // while a null or empty title is ignored.
            if (title != null && !title.isEmpty() && title.contains("404")) {
                ((FragmentManagerInterface) getActivity()).showError(R.string.error_title_generic, R.string.error_message_generic);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; returning false lets
            // the page navigate in place.
            return openOutsidePortal(url);
        }
    }
}

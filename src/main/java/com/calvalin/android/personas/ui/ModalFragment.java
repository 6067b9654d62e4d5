/*
 * Shows a web page as a modal overlay: a WebView with a spinner, a transparent backdrop that
 * closes the modal on touch, and a close button. newInstance stores the URL and a visibility flag
 * as arguments. onCreateView builds the JavaScript bridge and BridgeCommonActions, then
 * initWebView configures the WebView on the UI thread and loads the stored URL through
 * Config.assembleURL. Most calls coming from the page through the bridge are forwarded to
 * BridgeCommonActions, while initSetup answers the page by loading a javascript: URL. A local
 * NOTIFICATION_SPINNER broadcast toggles the spinner, and onDestroy unregisters that receiver and
 * the bridge's event emitter.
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
import android.view.MotionEvent;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
 * Serves as the BridgeInterface target: onCreateView hands this fragment to
 * BaseJavaScriptInterface through setCurrentWebView, so page calls land in the methods below.
 */
public class ModalFragment extends DownloadManagerWebViewFragment implements BridgeInterface
{
    public static final String TAG = "ModalFragment";

    private static final String ARG_URL_STRING = "ARG_URL_STRING";
    private static final String ARG_VIEW_IS_VISIBLE = "ARG_VIEW_IS_VISIBLE";

    /**
     * Static, so every ModalFragment shares the one value that onCreate assigns from the
     * application context.
     */
    protected static EspaceClientApp mAppHelper;

    /**
     * Root of the inflated layout; initWebView and dpToPx look views and resources up through it,
     * so it must be set before either runs.
     */
    protected View mContentView;
    /**
     * This and mSpinner stay null until the initWebView runnable has looked them up, and
     * startAnimating and stopAnimating depend on them.
     */
    protected View mBackgroundSpinner;
    protected TextView mSpinner;
    protected WebView mWeb;
    protected View mTransparentView;

    /**
     * Listens for NOTIFICATION_SPINNER broadcasts; a missing showSpinner extra defaults to false
     * and hides the spinner.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    boolean showSpinner = intent.getBooleanExtra("showSpinner",false);
                    if(showSpinner){
                        startAnimating();
                    }else{
                        stopAnimating();
                    }

                }
            });



        }
    };

    private BaseJavaScriptInterface javaScriptClass;

    private BridgeCommonActions mBridgeCommonActions;

    /**
     * Stores urlString and viewIsVisible as arguments; loadUrl(null) later reads ARG_URL_STRING
     * and onCreateView reads ARG_VIEW_IS_VISIBLE.
     */
    public static ModalFragment newInstance(String urlString, boolean viewIsVisible) {

        ModalFragment fragment = new ModalFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL_STRING, urlString);
        bundle.putBoolean(ARG_VIEW_IS_VISIBLE, viewIsVisible);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so any state has to
     * travel through the arguments set in newInstance.
     */
    public ModalFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppHelper = (EspaceClientApp) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The bridge and its common actions are rebuilt on each view creation, before the private
        // overload passes the bridge on to initWebView.
        javaScriptClass = new BaseJavaScriptInterface(getActivity());
        javaScriptClass.setCurrentWebView(this);
        mBridgeCommonActions = new BridgeCommonActions(this);

        return onCreateView(inflater, container, savedInstanceState, javaScriptClass);

    }

    private View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Object javaScriptInterface) {

        super.onCreate(savedInstanceState);
        mContentView = inflater.inflate(R.layout.fragment_modal, null);

        // Must run after mContentView is assigned, because its runnable finds the WebView and the
        // spinner inside that layout.
        initWebView(javaScriptInterface);

        mTransparentView = mContentView.findViewById(R.id.transparentView);

        // When viewIsVisible is true the backdrop is removed, so a touch outside the modal no
        // longer closes it.
        if (getArguments().getBoolean(ARG_VIEW_IS_VISIBLE)) {
            mTransparentView.setVisibility(View.GONE);
        }

        // Any touch on the backdrop pops back-stack entries down to and including the one named
        // "modal"; returning false leaves the event unconsumed.
        mTransparentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                getActivity().getSupportFragmentManager().popBackStack("modal", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return false;
            }
        });

        // Setup a Typeface for monochrome fonts
        Typeface tfMonoChrome = Typeface.createFromAsset(getActivity().getAssets(), "CalvalinEspaceClient-Regular-webfont.ttf");
        // The close button pops only the top back-stack entry, whereas the backdrop pops
        // everything down through the "modal" entry.
        Button buttonCloseModal = mContentView.findViewById(R.id.close_button);
        buttonCloseModal.setTypeface(tfMonoChrome);
        buttonCloseModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return mContentView;
    }

    /**
     * Registers the spinner receiver, which onDestroy unregisters, then sets up mWeb on the UI
     * thread and finishes by loading the argument URL.
     */
    protected void initWebView(final Object javascriptInterface) {
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(mMessageReceiver, new IntentFilter("NOTIFICATION_SPINNER"));

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                mWeb = mContentView.findViewById(R.id.webviewSmall);

                Typeface tfMonoChrome = Typeface.createFromAsset(getActivity().getAssets(), "CalvalinEspaceClient-Regular-webfont.ttf");

                mBackgroundSpinner = mContentView.findViewById(R.id.spinnerbg);
                mSpinner = mContentView.findViewById(R.id.spinner);
                mSpinner.setLayerType(TextView.LAYER_TYPE_SOFTWARE, null);
                mSpinner.setTypeface(tfMonoChrome);
                // The spinner stays visible until a broadcast, a load error or
                // stopSpinnerAnimating hides it; onPageFinished does not hide it.
                startAnimating();

                // With a null interface the page gets no NativeBridge object.
                if (javascriptInterface != null){
                    mWeb.addJavascriptInterface(javascriptInterface, "NativeBridge");
                }

                // Offline, a connection error is shown and the WebView is limited to cached
                // content, so a page that was loaded before can still appear.
                if (ConnectionHelper.hasConnection(getActivity().getApplicationContext())) {
                    mWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    ((FragmentManagerInterface) getActivity()).showError(R.string.error_title_connection, R.string.error_message_connection);
                    mWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                }

                mWeb.setWebChromeClient(new WebChromeClient());
                mWeb.setWebViewClient(new LocalWebViewClient());

                final WebSettings webSettings = mWeb.getSettings();

                webSettings.setJavaScriptEnabled(true);
                // Zoom comes from the overridable supportZoom hook, which returns false here.
                webSettings.setSupportZoom(supportZoom());
                webSettings.setBuiltInZoomControls(false);
                webSettings.setDomStorageEnabled(true);
                mWeb.setVerticalScrollBarEnabled(true);
                mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                mWeb.setHorizontalScrollBarEnabled(true);
                // A transparent background lets the layout behind the page show through.
                mWeb.setBackgroundColor(Color.TRANSPARENT);
                initDownloadListenerOnWebView(mWeb);

                // Passing null makes loadUrl use the URL stored by newInstance.
                loadUrl(null);
            }
        });
    }

    /**
     * Starts the rotate animation and shows the spinner with its background; needs mSpinner and
     * mBackgroundSpinner from initWebView.
     */
    public void startAnimating() {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Animation myRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
                mSpinner.startAnimation(myRotation);
                mBackgroundSpinner.setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Reverses startAnimating: clears the rotation and hides both spinner views.
     */
    public void stopAnimating() {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mSpinner.clearAnimation();
                mBackgroundSpinner.setVisibility(View.GONE);
                mSpinner.setVisibility(View.GONE);

            }
        });
    }

    /**
     * A null url selects ARG_URL_STRING from the arguments; either way the string passes through
     * Config.assembleURL before it is loaded.
     */
    public void loadUrl(final String url) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (url == null) {
                    mWeb.loadUrl(Config.getInstance().assembleURL(getArguments().getString(ARG_URL_STRING)));
                } else {
                    mWeb.loadUrl(Config.getInstance().assembleURL(url));
                }
            }
        });
    }

    /**
     * Loads url exactly as given, without assembleURL, so initSetup can run a javascript: URL in
     * the page; posting to mWeb queues the load on the UI thread, so callers on other threads can
     * use it.
     */
    @Override
    public void execute(final String url) {
        mWeb.post(new Runnable() {
            @Override
            public void run() {
                mWeb.loadUrl(url);
            }
        });
    }

    /**
     * Sends the device settings to the web application.
     */
    @Override
    public void initSetup(int callBackId, String data) {
        // The outer catch prints any non-JSON exception, such as a failed lookup, so none of them
        // reaches the bridge caller.
        try {

            JSONObject objectData = new JSONObject();

            JSONObject objectSettings = new JSONObject();

            try {
                objectSettings.put("type", getDeviceType());
                objectSettings.put("os", "android");
                objectSettings.put("version", Build.VERSION.RELEASE);
                objectSettings.put("locale", Config.getInstance().getLanguage());
                // Sent as the string "true", not as a JSON boolean.
                objectSettings.put("modal", "true");
                objectSettings.put("onlyWifi", PreferencesHelper.isOnlyWifiStatus(getActivity()));
                // Uses the WebView's shorter side in pixels, so a 1080x1920 view reports 1080.
                objectSettings.put("viewHeight", mWeb.getHeight() < mWeb.getWidth() ? mWeb.getHeight() : mWeb.getWidth());
                objectSettings.put("appVersion", Config.getInstance().getVersion(getActivity()));
                // True only if the tutorial has not been shown in this process, the launch count
                // is at most Const.NUMBER_LAUNCH_TUTORIAL and the user has never authenticated;
                // with a limit of 3, launch 3 qualifies and launch 4 does not.
                objectSettings.put("showTutorial", !EspaceClientApp.isTutorialWasShown && PreferencesHelper.getLaunchNumber(getActivity()) <= Const.NUMBER_LAUNCH_TUTORIAL && !PreferencesHelper.isAuthenticatedOnce(getActivity()));
                objectSettings.put("deviceName", Const.getDeviceName());

                objectData.put("settings", objectSettings);

                // The page receives {"settings": {...}} as the argument of
                // window.Bridge.apply('setUpWebApplication', ...).
                execute("javascript:window.Bridge.apply('setUpWebApplication', " + objectData.toString() + ")");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by the logical density. With density 2.0, 100 becomes 200.
     */
    private int dpToPx(int dp) {
        float density = mContentView.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Reports "phone" unless Config.isTablet says otherwise.
     */
    private String getDeviceType() {
        String deviceType = "phone";
        if (Config.isTablet(getActivity())) {
            deviceType = "tablet";
        }

        return deviceType;
    }

    /**
     * This and the bridge methods that follow pass their arguments unchanged to
     * BridgeCommonActions, which was built with this fragment.
     */
    @Override
    public void openHome(String title, String url, List items) { mBridgeCommonActions.openHome(title, url, items); }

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

        // Unlike the other forwarders, this one adds a third argument, true.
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
    public void openPasswordError(int callBackId, String data) { mBridgeCommonActions.openPasswordError(callBackId, data); }

    @Override
    public void openUrl(int callBackId, String data) { mBridgeCommonActions.openUrl(callBackId, data); }

    @Override
    public void openNavigationWithMenu(int callBackId, String data) { mBridgeCommonActions.openNavigationWithMenu(callBackId, data); }

    @Override
    public void showLoader(int callBackId, String data) { mBridgeCommonActions.showLoader(callBackId, data); }

    @Override
    public void hideLoader(int callBackId, String data) { mBridgeCommonActions.hideLoader(callBackId, data); }

    @Override
    public void backOnProceed(String event) { mBridgeCommonActions.backOnProceed(event); }

    @Override
    public void addEvent(String data) {
        mBridgeCommonActions.addEvent(data);
    }

    @Override
    public void saveHomePathPref(int callBackId, String data) { mBridgeCommonActions.saveHomePathPref(callBackId, data); }

    @Override
    public void openPdf(int callBackId, String data) { mBridgeCommonActions.openPdf(callBackId, data); }

    /**
     * Sets the filename first, so it is already in place when the queued load of url starts a
     * download.
     */
    @Override
    public void executeOpenPdf(final String url, final String filename) {

        setFilename(filename);

        mWeb.post(new Runnable() {
            @Override
            public void run() {
                mWeb.loadUrl(url);
            }
        });
    }
    /**
     * Bridge entry point that hides the spinner through stopAnimating.
     */
    @Override
    public void stopSpinnerAnimating(){
        stopAnimating();
    }

    @Override
    public void openBiometric(int callBackId, String data) { mBridgeCommonActions.openBiometric(callBackId, data); }

    @Override
    public void biometricLoginCredential(int callBackId, String data) { mBridgeCommonActions.biometricLoginCredential(callBackId, data); }

    @Override
    public void biometricLoginError(int callBackId, String data) { mBridgeCommonActions.biometricLoginError(callBackId, data); }

    /**
     * Assumes onCreateView has run, since javaScriptClass is only assigned there; both
     * unregistrations happen before super.onDestroy.
     */
    @Override
    public void onDestroy() {

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        javaScriptClass.unregisterEventEmitter();

        super.onDestroy();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Turns load errors into error dialogs and leaves link handling to openOutsidePortal.
     */
    protected class LocalWebViewClient extends WebViewClient {

        protected static final String TAG = "BaseWebViewClient";
        /**
         * Starts true and is set to false when any page finishes loading.
         */
        boolean timeout = true;

        public LocalWebViewClient() {
        }

        /**
         * Hides the spinner on every error. ERROR_CONNECT and ERROR_UNKNOWN show the connection
         * error, ERROR_TIMEOUT, ERROR_HOST_LOOKUP and ERROR_FILE_NOT_FOUND show the generic one,
         * and other codes show nothing.
         */
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {

            // Runs before the null check, so the spinner is hidden even when view is null.
            stopAnimating();

            if (view == null) {
                return;
            }

            // Bad Connection Handling
            if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_UNKNOWN) {
                ((FragmentManagerInterface) getActivity()).showError(R.string.error_title_connection, R.string.error_message_connection);
            } else if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
                ((FragmentManagerInterface) getActivity()).showError(R.string.error_title_generic, R.string.error_message_generic);
            }
        }

        @Override
        public void onPageFinished(final WebView view, String url) {

            // Cleared before the null check, so a finish with a null view still counts.
            timeout = false;

            if (view == null) {
                return;
            }

            // an error is shown if the webpage is a 404 page
            if (view.getTitle().contains("404")) {
                ((FragmentManagerInterface) getActivity()).showError(R.string.error_title_generic, R.string.error_message_generic);
            }
        }

        /**
         * Returning true stops the WebView from loading url itself; openOutsidePortal makes that
         * decision.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            return openOutsidePortal(url);
        }
    }

    /**
     * Subclasses override this to turn on pinch zoom; the built-in zoom controls stay disabled
     * either way.
     */
    protected boolean supportZoom() {
        return false;
    }
}

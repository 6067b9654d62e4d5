/*
 * Shows a portal page in a WebView with a BaseJavaScriptInterface attached; a new interface is
 * made each time the view is created and is told this fragment is its current web view. The page
 * URL is kept in the arguments Bundle, so getUrl returns the URL loaded last and it survives
 * recreation. onDestroy unregisters the interface's event emitter.
 */
package com.calvalin.android.personas.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.calvalin.android.personas.bridge.BaseJavaScriptInterface;
import com.calvalin.android.personas.util.Config;

/**
 * The portal page of the Splash, Home and Navigation screens, with NativeBridge attached.
 */
public class WebViewFragment extends BaseWebViewFragment {

    private static final String ARG_URL = "ARG_URL";

    private BaseJavaScriptInterface mJavaScriptInterface;

    /**
     * @param url the full URL of the page to show
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mJavaScriptInterface = new BaseJavaScriptInterface(getActivity());
        mJavaScriptInterface.setCurrentWebView(this);
        return onCreateView(inflater, container, savedInstanceState, mJavaScriptInterface);
    }

    /**
     * The page loaded last is the one a resume reloads.
     */
    @Override
    public void loadUrl(String url) {
        if (url != null) {
            // The assembled full URL is what gets stored, while the url as given is what the
            // superclass loads; a null url leaves the stored URL unchanged.
            getArguments().putString(ARG_URL, Config.getInstance().assembleURL(url));
        }
        super.loadUrl(url);
    }

    @Override
    public String getUrl() {
        return getArguments().getString(ARG_URL);
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new BaseWebViewClient();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onDestroy() {
        // This depends on onCreateView having run, since that is where the interface is set.
        mJavaScriptInterface.unregisterEventEmitter();
        super.onDestroy();
    }
}

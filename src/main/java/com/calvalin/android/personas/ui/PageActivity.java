package com.calvalin.android.personas.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.prefs.PreferencesHelper;
import com.calvalin.android.personas.util.Config;

/**
 * A screen showing a portal page in R.id.container, with the page's overlays and errors above it.
 */
public abstract class PageActivity extends AppCompatActivity implements FragmentManagerInterface {

    private static final String PAGE_TAG = "WebViewFragment";

    protected WebViewFragment mWebViewFragment;

    /**
     * Shows the page, or takes back the one restored with the activity.
     *
     * @param title the screen title, or null to keep the current one
     * @param url the full URL of the page
     */
    protected void showPage(String title, String url) {
        if (title != null) {
            setTitle(title);
        }

        mWebViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(PAGE_TAG);
        if (mWebViewFragment == null) {
            mWebViewFragment = WebViewFragment.newInstance(url);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mWebViewFragment, PAGE_TAG).commit();
        }
    }

    /**
     * With the only-Wi-Fi preference on and no Wi-Fi, the user is told and may turn it off.
     */
    protected void openOnlyWifiIfNeeded() {
        if (PreferencesHelper.isOnlyWifiStatus(this) && !Config.getInstance().isWifiConnection(this)) {
            startActivity(new Intent(this, OnlyWifiActivity.class));
        }
    }

    @Override
    public void closeLastFragment() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showError(int title, int message) {
        // A load error can come in while the activity is stopped.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, ConnectionErrorFragment.newInstance(title, message))
                .commitAllowingStateLoss();
    }

    @Override
    public void showWebView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof ConnectionErrorFragment) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();

        // Each page under the error is shown again as it was first shown: connection check, then load.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DownloadManagerWebViewFragment) {
                ((DownloadManagerWebViewFragment) fragment).initWebView(null);
            }
        }
    }
}

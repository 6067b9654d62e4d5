package com.calvalin.android.personas.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.util.Config;

/**
 * A portal page opened from another one, with its title and, when asked, a home button.
 */
public class NavigationActivity extends PageActivity {

    /**
     * When false, the next resume keeps the page as it is instead of reloading it.
     */
    public boolean shouldReloadWebView = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(Config.showHomeButton(getIntent()));
        }

        showPage(getIntent().getStringExtra("title"), Config.getInstance().assembleURL(getIntent().getStringExtra("url")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        openOnlyWifiIfNeeded();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

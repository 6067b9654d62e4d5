package com.calvalin.android.personas.ui;

import android.os.Bundle;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.prefs.PreferencesHelper;
import com.calvalin.android.personas.util.Const;

/**
 * The launcher screen: it shows the portal's start page, which then opens home or another page.
 */
public class SplashScreenActivity extends PageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            // The page offers the tutorial during the first launches only.
            PreferencesHelper.setLaunchNumber(this, PreferencesHelper.getLaunchNumber(this) + 1);
        }

        showPage(null, Const.BASE_URL_START_UP);
    }
}

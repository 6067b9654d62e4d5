/*
 * Click handler that turns off the Wi-Fi-only preference through the placeholder fragment's
 * activity and then finishes that activity, so it closes with the new setting saved.
 */
package com.calvalin.android.personas.ui;

import android.view.View;

import com.calvalin.android.personas.prefs.PreferencesHelper;

class OnlyWifiDisableClickListener implements View.OnClickListener {
    final OnlyWifiActivity.PlaceholderFragment placeholderFragment;

    OnlyWifiDisableClickListener(OnlyWifiActivity.PlaceholderFragment placeholderFragment) {
        this.placeholderFragment = placeholderFragment;
    }

    @Override
    public void onClick(View v) {
        PreferencesHelper.saveOnlyWifiStatus(placeholderFragment.getActivity(), false);
        placeholderFragment.getActivity().finish();
    }
}

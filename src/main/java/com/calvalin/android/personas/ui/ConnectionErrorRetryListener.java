package com.calvalin.android.personas.ui;

import android.view.View;

/**
 * Connection retry listener asking the fragment listener to show the WebView again
 */
class ConnectionErrorRetryListener implements View.OnClickListener {

    private final ConnectionErrorFragment fragment;

    ConnectionErrorRetryListener(final ConnectionErrorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // mListener is read at click time, so it must be set by then, or this throws.
        this.fragment.mListener.showWebView();

    }

}

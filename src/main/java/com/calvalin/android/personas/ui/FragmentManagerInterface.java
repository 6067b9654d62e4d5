package com.calvalin.android.personas.ui;

/**
 * Interface communicating between a fragment and its parent activity
 */
public interface FragmentManagerInterface {

    public void closeLastFragment();

    /**
     * Both arguments are string resource IDs, e.g. R.string.error_title_connection.
     */
    public void showError(int title, int message);

    public void showWebView();

}

package com.calvalin.android.personas;

/**
 * Build switches (a Gradle build would generate this class).
 */
public final class BuildConfig {
    /**
     * No popup lets the user change the portal URL, so a timeout keeps the current URL.
     */
    public static final boolean IS_POPUP_URL_ENABLED = false;
}

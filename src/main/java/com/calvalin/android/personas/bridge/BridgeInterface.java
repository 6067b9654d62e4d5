/*
 * Contract the native screen implements so BaseJavaScriptInterface can hand it each page call and
 * run JavaScript back in the page through execute. Most methods take the callback id and the raw
 * JSON string, leaving parsing to the implementer; openNavigation, openHome, updateWebView and
 * backOnProceed receive values the bridge has already extracted.
 */
package com.calvalin.android.personas.bridge;

import androidx.fragment.app.Fragment;

import java.util.List;

public interface BridgeInterface {
    void execute(String script);

    Fragment getFragment();

    void stopSpinnerAnimating();

    void initSetup(int callBackId, String data);

    void openNavigation(String title, String url, boolean isShowHomeButton);

    /**
     * items holds ItemInterface entries built by getMenuList: Item rows, with a Section header
     * before each group after the first.
     */
    void openHome(String title, String url, List items);

    void updateWebView(String title, String url);

    void backOnProceed(String event);

    void updateMenu(int callBackId, String data);

    void openModal(int callBackId, String data);

    void openTutorial(String data);

    void closeTutorial();

    void openConfirmation(int callBackId, String data);

    void inputPopup(int callBackId, String data);

    void openError(int callBackId, String data);

    void openPhoneCall(int callBackId, String data);

    void openPasswordError(int callBackId, String data);

    void openUrl(int callBackId, String data);

    void illicoInstalled(int callBackId, String data);

    void illicoOpen(int callBackId, String data);

    void onlyWifi(int callBackId, String data);

    void userAuthenticated(int callBackId, String data);

    void openNavigationWithMenu(int callBackId, String data);

    void showLoader(int callBackId, String data);

    void hideLoader(int callBackId, String data);

    void openPdf(int callBackId, String data);

    void executeOpenPdf(String url, String filename);

    void addEvent(String data);

    void openBiometric(int callBackId, String data);

    void biometricLoginCredential(int callBackId, String data);

    void biometricLoginError(int callBackId, String data);

    /**
     * Called by the bridge's initSetup just before initSetup itself, with the same arguments.
     */
    void saveHomePathPref(int callBackId,String data);
}

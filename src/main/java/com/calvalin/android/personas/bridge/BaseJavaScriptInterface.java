/*
 * Exposes methods to page JavaScript in a WebView and hands each call to the current
 * BridgeInterface screen. A few methods parse the JSON payload here and pass typed values such as
 * title, url and a menu list built by getMenuList; the rest forward callBackId and the raw string
 * unchanged. setCurrentWebView must run before any bridge call, since every method uses
 * mCurrentWebView, and it also starts the local broadcast listener that relays native events to
 * the page through execute; unregisterEventEmitter stops it.
 */
package com.calvalin.android.personas.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvalin.android.personas.menu.Item;
import com.calvalin.android.personas.menu.ItemInterface;
import com.calvalin.android.personas.menu.Section;
import com.calvalin.android.personas.prefs.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseJavaScriptInterface {

    Context mContext;
    /**
     * Callback id of the latest call parsed here (openNavigation, openHomeCustomUrl,
     * updateWebView, backOnProceed); it is set only once the payload has been cast to a JSON
     * object, and each such call overwrites it.
     */
    int mCallBackId;
    /**
     * Screen that receives every bridge call; it must be set before any method annotated with
     * JavascriptInterface runs.
     */
    private BridgeInterface mCurrentWebView;

    public BaseJavaScriptInterface(Context context) {
        this.mContext = context;
    }

    public void setCurrentWebView(BridgeInterface currentWebView) {
        this.mCurrentWebView = currentWebView;
        // Registers on the app-local broadcast manager each time this is called; pair it with
        // unregisterEventEmitter so the receiver, which refers to this object, stops getting
        // events.
        LocalBroadcastManager.getInstance(mContext).registerReceiver
                (mMessageReceiverEventEmitter, new IntentFilter("NOTIFICATION_EVENT_EMITTER"));
    }

    public void unregisterEventEmitter() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiverEventEmitter);
    }

    @JavascriptInterface
    public void initSetup(int callBackId, String data) {
        // The home path is saved before the screen's initSetup runs, and openNavigation later
        // compares incoming urls against that stored path.
        mCurrentWebView.saveHomePathPref(callBackId, data);
        mCurrentWebView.initSetup(callBackId, data);
    }

    @JavascriptInterface
    public void openNavigation(int callBackId, String data) {
        try {
            // The cast throws if the payload is a JSON array or scalar; that and any missing key
            // land in the catch, which prints the trace and opens nothing.
            JSONObject obj = (JSONObject) new JSONTokener(data).nextValue();
            mCallBackId = callBackId;
            String title = obj.getString("title");
            String url = obj.getString("url");
            boolean showHomeButton = obj.optBoolean("showHomeButton", false);

            // The menu is required even for a non-home url, because getJSONArray throws before the
            // branch below is chosen.
            List<ItemInterface> items = getMenuList(obj.getJSONArray("menu"));

            // If url equals the saved home path, openHome gets title, url and menu items and
            // showHomeButton is ignored; any other url opens navigation, with showHomeButton false
            // when the key is absent.
            if(url.equals(PreferencesHelper.getHomePath(mContext))){
                mCurrentWebView.openHome(title, url, items);
            }else {
                mCurrentWebView.openNavigation(title, url, showHomeButton);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openHomeCustomUrl(int callBackId, String data) {
        try {
            JSONObject obj = (JSONObject) new JSONTokener(data).nextValue();
            mCallBackId = callBackId;
            String title = obj.getString("title");
            String url = obj.getString("url");
            // Unlike openNavigation, home is opened for any url without checking the stored home
            // path.
            List<ItemInterface> items = getMenuList(obj.getJSONArray("menu"));
            mCurrentWebView.openHome(title, url, items);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void updateWebView(int callBackId, String data) {
        try {
            JSONObject obj = (JSONObject) new JSONTokener(data).nextValue();
            mCallBackId = callBackId;
            String title = obj.getString("title");
            String url = obj.getString("url");
            // Only title and url are read; any other keys in the payload are ignored.
            mCurrentWebView.updateWebView(title, url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flattens sections into one list: the first section adds only its items, each later one adds
     * an uppercased Section header first. For [{section:"a",items:[x,y]},{section:"b",items:[z]}]
     * the result is Item x, Item y, Section "B", Item z. The first section's "section" key is
     * never read, so it may be absent; any other missing key throws JSONException to the caller.
     */
    private List<ItemInterface> getMenuList(JSONArray array) throws JSONException {
        List<ItemInterface> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonSection = array.getJSONObject(i);
            if (i != 0) {
                items.add(new Section(jsonSection.getString("section").toUpperCase()));
            }

            JSONArray jsonItems = jsonSection.getJSONArray("items");

            for (int j = 0; j < jsonItems.length(); j++) {
                JSONObject jsonItem = jsonItems.getJSONObject(j);
                items.add(new Item(jsonItem.getString("icon"), jsonItem.getString("title"), jsonItem.getString("url")));
            }
        }
        return items;
    }


    /**
     * Relays each NOTIFICATION_EVENT_EMITTER broadcast to the page by calling
     * window.Bridge.eventEmitter with the intent's "event" extra placed between single quotes; a
     * missing extra is concatenated as the text null.
     */
    private BroadcastReceiver mMessageReceiverEventEmitter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("event");
            mCurrentWebView.execute("javascript:window.Bridge.eventEmitter('"+ event +"')");
        }
    };

    /**
     * From here most methods forward callBackId and the raw JSON string unparsed, leaving
     * validation to the screen.
     */
    @JavascriptInterface
    public void updateMenu(int callBackId, String data) {
        mCurrentWebView.updateMenu(callBackId, data);
    }

    @JavascriptInterface
    public void openModal(int callBackId, String data) {
        mCurrentWebView.openModal(callBackId, data);
    }

    @JavascriptInterface
    public void openTutorial(int callBackId, String data) {
        // Only data reaches the screen; callBackId is dropped, as it is in addEvent.
        mCurrentWebView.openTutorial(data);
    }

    @JavascriptInterface
    public void closeTutorial(int callBackId, String data) {
        // Both arguments are ignored; the screen is told only to close.
        mCurrentWebView.closeTutorial();
    }

    @JavascriptInterface
    public void openConfirmation(int callBackId, String data) {
        mCurrentWebView.openConfirmation(callBackId, data);
    }

    @JavascriptInterface
    public void inputPopup(int callBackId, String data) {
        mCurrentWebView.inputPopup(callBackId, data);
    }

    @JavascriptInterface
    public void openError(int callBackId, String data) {
        mCurrentWebView.openError(callBackId, data);
    }

    @JavascriptInterface
    public void openPhoneCall(int callBackId, String data) {
        mCurrentWebView.openPhoneCall(callBackId, data);
    }

    @JavascriptInterface
    public void openPasswordError(int callBackId, String data) {
        mCurrentWebView.openPasswordError(callBackId, data);
    }

    @JavascriptInterface
    public void openUrl(int callBackId, String data) {
        mCurrentWebView.openUrl(callBackId, data);
    }

    @JavascriptInterface
    public void illicoInstalled(int callBackId, String data) {
        mCurrentWebView.illicoInstalled(callBackId, data);
    }

    @JavascriptInterface
    public void illicoOpen(int callBackId, String data) {
        mCurrentWebView.illicoOpen(callBackId, data);
    }

    @JavascriptInterface
    public void onlyWifi(int callBackId, String data) {
        mCurrentWebView.onlyWifi(callBackId, data);
    }

    @JavascriptInterface
    public void userAuthenticated(int callBackId, String data) {
        mCurrentWebView.userAuthenticated(callBackId, data);
    }

    @JavascriptInterface
    public void openNavigationWithMenu(int callBackId, String data) {
        mCurrentWebView.openNavigationWithMenu(callBackId, data);
    }

    @JavascriptInterface
    public void showLoader(int callBackId, String data) {
        mCurrentWebView.showLoader(callBackId, data);
    }

    @JavascriptInterface
    public void hideLoader(int callBackId, String data) {
        mCurrentWebView.hideLoader(callBackId, data);
    }

    @JavascriptInterface
    public void backOnProceed(int callBackId, String data) {
        try {
            JSONObject obj = (JSONObject) new JSONTokener(data).nextValue();
            mCallBackId = callBackId;
            String event = obj.getString("event");
            // Only the "event" string reaches the screen; a payload without it is caught and
            // printed, and the screen is not called.
            mCurrentWebView.backOnProceed(event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openPdf(int callBackId, String data) {
        mCurrentWebView.openPdf(callBackId, data);
    }

    @JavascriptInterface
    public void addEvent(int callBackId, String data) {
        // callBackId is dropped; only the raw data string is forwarded.
        mCurrentWebView.addEvent(data);
    }

    @JavascriptInterface
    public void openBiometric(int callBackId, String data){
        mCurrentWebView.openBiometric(callBackId,data);
    }

    @JavascriptInterface
    public void biometricLoginCredential(int callBackId, String data){
        mCurrentWebView.biometricLoginCredential(callBackId,data);
    }

    @JavascriptInterface
    public void biometricLoginError(int callBackId, String data){
        mCurrentWebView.biometricLoginError(callBackId,data);
    }
}

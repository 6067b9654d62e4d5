/*
 * Carries out native actions that a web page asks for through a bridge. Most public methods take a
 * callback id and a JSON options string, parse it with JSONTokener, and then open activities or
 * fragments, show dialogs, save preferences, or send local broadcasts that other screens listen
 * for. Answers go back to the page as a "javascript:window.Bridge.callback(id,[...])" string
 * passed to execute, which forwards it to the BridgeInterface listener. Every method works through
 * the one host fragment taken from that listener, and nearly all of them call getActivity, so the
 * fragment must be attached when they run.
 */
package com.calvalin.android.personas.bridge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.menu.Item;
import com.calvalin.android.personas.menu.ItemInterface;
import com.calvalin.android.personas.menu.Section;
import com.calvalin.android.personas.prefs.EncryptedPreferencesHelper;
import com.calvalin.android.personas.prefs.PreferencesHelper;
import com.calvalin.android.personas.ui.BaseWebViewFragment;
import com.calvalin.android.personas.ui.ConfirmationFragment;
import com.calvalin.android.personas.ui.HomeActivity;
import com.calvalin.android.personas.ui.ModalFragment;
import com.calvalin.android.personas.ui.NavigationActivity;
import com.calvalin.android.personas.ui.TutorialFragment;
import com.calvalin.android.personas.util.BiometricUtils;
import com.calvalin.android.personas.util.Config;
import com.calvalin.android.personas.util.Const;
import com.calvalin.android.personas.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rx.functions.Action1;

/**
 * Holds the fragment and listener captured at construction; each action gets its Activity, Context
 * and resources through mFragment.
 */
public class BridgeCommonActions {

    /**
     * Host fragment read from the listener once, in the constructor; it is not refreshed, so this
     * object always acts on that same fragment.
     */
    Fragment mFragment;
    /**
     * Receives JavaScript strings through execute, PDF requests through executeOpenPdf, and the
     * spinner stop request in openHome.
     */
    BridgeInterface mWebViewListener;

    public BridgeCommonActions(BridgeInterface webViewListener) {
        mFragment = webViewListener.getFragment();
        mWebViewListener = webViewListener;
    }

    /**
     * Replaces the current activity with the home screen; title and url go in as intent extras,
     * while the menu items are passed through the Config singleton instead.
     */
    public void openHome(String title, String url, List items) {
        Intent intent = HomeActivity.newIntent(mFragment.getActivity().getApplicationContext());
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The menu is stored before the new activity is started, so it is already in Config when
        // that activity starts.
        Config.getInstance().setMenu(items);

        // The spinner is stopped, then the current activity is finished; startActivity can still
        // be called next because finish only schedules the end and the fragment stays attached for
        // now.
        mWebViewListener.stopSpinnerAnimating();
        mFragment.getActivity().finish();
        mFragment.startActivity(intent);
    }

    /**
     * Opens a NavigationActivity on top of the current one, passing title, url and the home-button
     * flag as extras; the current activity stays underneath in the task.
     */
    public void openNavigation(String title, String url, boolean showHomeButton) {
        final Intent intent = new Intent(mFragment.getActivity().getApplicationContext(), NavigationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("showHomeButton", showHomeButton);

        mFragment.startActivity(intent);
    }

    /**
     * Loads url into the host fragment only if it is a BaseWebViewFragment or a ModalFragment; for
     * any other fragment type no page is loaded, but the title is still updated.
     */
    public void updateWebView(final String title, String url) {

        if (mFragment instanceof BaseWebViewFragment) {
            final BaseWebViewFragment fragment = (BaseWebViewFragment) mFragment;
            fragment.loadUrl(url);
        } else if (mFragment instanceof ModalFragment) {
            final ModalFragment fragment = (ModalFragment) mFragment;
            fragment.loadUrl(url);
        }

        // The cast expects the host activity to be an AppCompatActivity; when there is no support
        // action bar, the title step is skipped.
        final ActionBar ab = ((AppCompatActivity) mFragment.getActivity()).getSupportActionBar();
        if (ab != null) {
            // The title is set through runOnUiThread so the view change runs on the main thread,
            // whichever thread called this method; for example "Accounts" is shown as "ACCOUNTS".
            mFragment.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ab.setTitle(title.toUpperCase());
                }
            });
        }

    }

    /**
     * Forwards the JavaScript string unchanged to the listener; every callback built in this class
     * passes through here.
     */
    public void execute(String execution) {
        mWebViewListener.execute(execution);
    }

    /**
     * Expects options to be an object with a "menu" array. The array is rebuilt through
     * getMenuList, and only a non-empty result that differs from the stored menu replaces it in
     * Config and sends NOTIFICATION_UPDATE_MENU. An identical or empty menu sends no broadcast.
     */
    public void updateMenu(int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            // If the top-level value is not a JSON object, the cast throws ClassCastException; the
            // broad catch below handles it together with JSON errors.
            JSONObject finalResult = (JSONObject) tokener.nextValue();
            List<ItemInterface> menu = getMenuList(finalResult.getJSONArray("menu"));
            if (menu != null && !menu.isEmpty()) {
                // List.equals compares the items in order using their own equals methods, so the
                // order of the items counts as a difference.
                if (!menu.equals(Config.getInstance().getMenu())) {
                    Config.getInstance().setMenu(menu);
                    Intent intent = new Intent("NOTIFICATION_UPDATE_MENU");
                    LocalBroadcastManager.getInstance(mFragment.getActivity()).sendBroadcast(intent);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a ModalFragment for options.url on top of R.id.container under the back-stack name
     * "modal", so Back removes it again; showButtons is passed straight to the fragment.
     */
    public void openModal(int callbackId, String options, boolean showButtons) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            String url = finalResult.getString("url");

            mFragment.getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ModalFragment.newInstance(url, showButtons), "ModalFragment")
                    .addToBackStack("modal")
                    .commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like openModal but adds a TutorialFragment with the back-stack name "tutorial", which
     * is the name closeTutorial pops by.
     */
    public void openTutorial(String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            String url = finalResult.getString("url");

            mFragment.getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TutorialFragment.newInstance(url, false), "TutorialFragment")
                    .addToBackStack("tutorial")
                    .commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops every back-stack entry down to and including the one named "tutorial", so any modal or
     * confirmation added after the tutorial closes with it.
     */
    public void closeTutorial() {
        try {
            FragmentManager fm = mFragment.getActivity().getSupportFragmentManager();
            fm.popBackStack("tutorial", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            // State already saved: the tutorial is closed later
            Const.MUST_CLOSE_TUTORIAL = true;
        }
    }

    /**
     * All six keys are required: getString or getBoolean throws on any missing or mistyped key,
     * and the broad catch then shows nothing. The confirmation fragment receives the event name to
     * use itself.
     */
    public void openConfirmation(final int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            String icon = finalResult.getString("icon");
            String title = finalResult.getString("title");
            String message = finalResult.getString("message");
            String textButton = finalResult.getString("textButton");
            String event = finalResult.getString("event");
            boolean fullsize = finalResult.getBoolean("fullsize");

            mFragment.getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ConfirmationFragment.newInstance(icon, title, message, textButton, event, fullsize), "ConfirmationFragment")
                    .addToBackStack("confirm")
                    .commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with one masked text field. OK returns the typed text to the page as a quoted
     * JSON string; Cancel does not call back and instead broadcasts cancelEvent as
     * NOTIFICATION_EVENT_EMITTER.
     */
    public void inputPopup(final int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            String title = finalResult.getString("title");
            String message = finalResult.getString("message");
            String ok = finalResult.getString("ok");
            String cancel = finalResult.getString("cancel");
            final String cancelEvent = finalResult.getString("cancelEvent");

            AlertDialog.Builder alert = new AlertDialog.Builder(mFragment.getActivity());
            // With the dialog not cancelable, Back and outside touches do not dismiss it, so one
            // of the two buttons always runs.
            alert.setCancelable(false);
            alert.setTitle(title);
            alert.setMessage(message);

            final EditText input = new EditText(mFragment.getActivity());
            // The text class with the password variation hides the characters as they are typed.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setId(0);
            alert.setView(input);

            alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String inputValue = input.getText().toString();
                    // JSONObject.quote escapes the text into a JavaScript string literal; with id
                    // 7 and the input ab"c, the call becomes window.Bridge.callback(7,["ab\"c"]).
                    execute("javascript:window.Bridge.callback(" + callbackId + ",[" + JSONObject.quote(inputValue) + "])");
                }
            });

            alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent("NOTIFICATION_EVENT_EMITTER");
                    intent.putExtra("event", cancelEvent);
                    LocalBroadcastManager.getInstance(mFragment.getActivity()).sendBroadcast(intent);
                }
            });

            alert.create().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires title, message, button.text and cancelEvent. The single button is placed in the
     * negative slot and broadcasts cancelEvent. Only outside touches are blocked here, so Back can
     * still close the dialog, and then nothing is broadcast.
     */
    public void openError(int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            AlertDialog alertDialog = new AlertDialog.Builder(mFragment.getActivity()).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle(finalResult.getString("title"));
            alertDialog.setMessage(finalResult.getString("message"));

            final JSONObject button = finalResult.getJSONObject("button");
            final String cancelEvent = finalResult.getString("cancelEvent");

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, button.getString("text"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("NOTIFICATION_EVENT_EMITTER");
                    intent.putExtra("event", cancelEvent);
                    LocalBroadcastManager.getInstance(mFragment.getActivity()).sendBroadcast(intent);
                }
            });
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before a phone call, with buttons taken from the callButton and
     * cancelButton objects. Call either starts the call at once or first asks for the permission;
     * in both cases callEvent is sent to the page only after the call activity has been started.
     * Cancel reports cancelEvent through the same callback id.
     */
    public void openPhoneCall(final int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            AlertDialog.Builder alert = new AlertDialog.Builder(mFragment.getActivity());
            alert.setCancelable(false);
            alert.setTitle(finalResult.getString("title"));
            alert.setMessage(finalResult.getString("message"));

            final JSONObject call = finalResult.getJSONObject("callButton");
            JSONObject cancel = finalResult.getJSONObject("cancelButton");
            final String number = call.getString("number");
            final String callEvent = call.getString("event");
            final String cancelEvent = cancel.getString("event");

            alert.setPositiveButton(call.getString("text"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    final Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel://" + number));

                    // The permission is checked first, so the system prompt appears only when
                    // CALL_PHONE is not yet granted.
                    if (ContextCompat.checkSelfPermission(mFragment.getActivity(),
                            android.Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // The RxPermissions object is created and the request made on the UI
                        // thread.
                        mFragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final RxPermissions rxPermissions = new RxPermissions(mFragment.getActivity());
                                String CALL_PHONE = android.Manifest.permission.CALL_PHONE;
                                rxPermissions.request(CALL_PHONE)
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean granted) {
                                                // Granted: start the call and report callEvent, just
                                                // like the branch where the permission was already
                                                // held.
                                                if (granted) {
                                                    mFragment.getActivity().startActivity(intent);
                                                    execute("javascript:window.Bridge.callback(" + callbackId + ",[" + JSONObject.quote(callEvent) + "])");
                                                } else {
                                                    // Denied: a false rationale flag after a denial is
                                                    // taken as a permanent refusal, so a dialog offers
                                                    // the app settings. When a rationale would be shown,
                                                    // nothing further happens and the page gets no
                                                    // callback.
                                                    rxPermissions.shouldShowRequestPermissionRationale(mFragment.getActivity(), CALL_PHONE)
                                                            .subscribe(new Action1<Boolean>() {
                                                                @Override
                                                                public void call(Boolean shouldShowRequestPermissionRationale) {
                                                                    if (!shouldShowRequestPermissionRationale) {
                                                                        Dialog builder = createPermissionsDialog(
                                                                                mFragment.getResources().getString(R.string.permission_dialog_title),
                                                                                mFragment.getResources().getString(R.string.permission_dialog_message_settings),
                                                                                mFragment.getResources().getString(R.string.permission_dialog_positive),
                                                                                mFragment.getResources().getString(R.string.permission_dialog_negative),
                                                                                new PermissionDialogCallback() {
                                                                                    @Override
                                                                                    public void onPermissionPositiveCallback() {
                                                                                        // Opens the system details screen for this package,
                                                                                        // where the user can grant the permission by hand.
                                                                                        Intent intent = new Intent();
                                                                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                                                        Uri uri = Uri.fromParts("package", mFragment.getActivity().getPackageName(), null);
                                                                                        intent.setData(uri);
                                                                                        mFragment.getActivity().startActivity(intent);
                                                                                    }

                                                                                    // Declining only closes the dialog; the page is not
                                                                                    // told.
                                                                                    @Override
                                                                                    public void onPermissionNegativeCallback() {

                                                                                    }
                                                                                });
                                                                        builder.show();
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                        });
                            }
                        });
                    } else {
                        mFragment.getActivity().startActivity(intent);
                        execute("javascript:window.Bridge.callback(" + callbackId + ",[" + JSONObject.quote(callEvent) + "])");
                    }
                }

            });
            // Unlike inputPopup and openError, cancelling here answers through the callback
            // instead of a broadcast, and then cancels the dialog.
            alert.setNegativeButton(cancel.getString("text"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    execute("javascript:window.Bridge.callback(" + callbackId + ",[" + JSONObject.quote(cancelEvent) + "])");
                    dialog.cancel();
                }
            });
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether any activity can handle VIEW for the custom-scheme URI; MATCH_DEFAULT_ONLY
     * counts only activities in the default category. The page gets [true] when at least one
     * activity matches, otherwise [false].
     */
    public void illicoInstalled(int callbackId, String options) {
        Intent illicoIsInstalledIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("illico.tv://"));
        List activities = mFragment.getActivity().getPackageManager().queryIntentActivities(illicoIsInstalledIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isAppInstalled = activities.size() > 0;
        if (isAppInstalled) {
            execute("javascript:window.Bridge.callback(" + callbackId + ", [true])");
        } else {
            execute("javascript:window.Bridge.callback(" + callbackId + ", [false])");
        }
    }

    /**
     * Starts VIEW on a fixed URI of the same scheme that illicoInstalled checks; the URI does not
     * depend on options.
     */
    public void illicoOpen(int callbackId, String options) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("illico.tv://link=%7B%22analyticPageValue%22%3A%22Accueil%22%2C%22parameters%22%3A%7B%22requiresLogin%22%3Afalse%7D%2C%22template%22%3A%22LANDING%22%2C%22title%22%3A%20%22Homepage%22%2C%22uri%22%3A%20%22%2Fpage%2FPG_LANDING_HOME%22%7D"));
        mFragment.startActivity(intent);
    }

    /**
     * Same dialog as inputPopup but without an input field: OK calls the page back with no
     * argument array, and Cancel broadcasts cancelEvent.
     */
    public void openPasswordError(final int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            String title = finalResult.getString("title");
            String message = finalResult.getString("message");
            String ok = finalResult.getString("ok");
            String cancel = finalResult.getString("cancel");
            final String cancelEvent = finalResult.getString("cancelEvent");

            AlertDialog.Builder alert = new AlertDialog.Builder(mFragment.getActivity());
            alert.setCancelable(false);
            alert.setTitle(title);
            alert.setMessage(message);

            alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    execute("javascript:window.Bridge.callback(" + callbackId + ")");
                }
            });

            alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent("NOTIFICATION_EVENT_EMITTER");
                    intent.putExtra("event", cancelEvent);
                    LocalBroadcastManager.getInstance(mFragment.getActivity()).sendBroadcast(intent);
                }
            });

            alert.create().show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before passing url to an ACTION_VIEW intent, which lets the system
     * choose the app that opens it; Cancel only closes the dialog.
     */
    public void openUrl(final int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            final String url = finalResult.getString("url");
            String title = finalResult.getString("title");
            String message = finalResult.getString("message");
            String ok = finalResult.getString("ok");
            String cancel = finalResult.getString("cancel");

            AlertDialog.Builder alert = new AlertDialog.Builder(mFragment.getActivity());
            alert.setCancelable(false);
            alert.setTitle(title);
            alert.setMessage(message);

            alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    mFragment.getActivity().startActivity(intent);
                }
            });

            alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

            alert.create().show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the boolean "onlyWifi" option in preferences; the page gets no answer.
     */
    public void onlyWifi(int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            boolean onlyWifi = finalResult.getBoolean("onlyWifi");
            PreferencesHelper.saveOnlyWifiStatus(mFragment.getActivity(), onlyWifi);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the authenticated flag and broadcasts NOTIFICATION_USER_AUTHENTICATED_STATE. The
     * broadcast carries no extras, so receivers get the new state only from preferences.
     */
    public void userAuthenticated(int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            boolean state = finalResult.getBoolean("userAuthenticated");
            // The authenticated-once flag is set only on the first true and is never cleared here,
            // so a later false leaves it set.
            if (state) {
                if (!PreferencesHelper.isAuthenticatedOnce(mFragment.getActivity())) {
                    PreferencesHelper.setAuthenticatedOnce(mFragment.getActivity(), state);
                }
            }
            PreferencesHelper.setUserAuthenticated(mFragment.getActivity(), state);
            Intent intent = new Intent("NOTIFICATION_USER_AUTHENTICATED_STATE");
            LocalBroadcastManager.getInstance(mFragment.getActivity()).sendBroadcast(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves options.appBaseUrl as the home path preference; the page gets no answer.
     */
    public void saveHomePathPref(int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            String url = finalResult.getString("appBaseUrl");

            PreferencesHelper.saveHomePath(mFragment.getActivity(), url);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes url and param to receivers of the NOTIFICATION_SELECT_MENU local broadcast; both keys
     * are required, or nothing is sent.
     */
    public void openNavigationWithMenu(int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            String url = finalResult.getString("url");
            String param = finalResult.getString("param");

            Intent intent = new Intent("NOTIFICATION_SELECT_MENU");
            intent.putExtra("url", url);
            intent.putExtra("param", param);
            LocalBroadcastManager.getInstance(mFragment.getActivity()).sendBroadcast(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens an array of sections into one list. Each section after the first adds an
     * upper-cased Section header, then every entry of its items array becomes an Item of icon,
     * title and url. For example [{items:[A,B]},{section:"more",items:[C]}] gives A, B, Section
     * "MORE", C. A missing key throws JSONException to the caller.
     */
    private List<ItemInterface> getMenuList(JSONArray jsonArray) throws JSONException {
        List<ItemInterface> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonSection = jsonArray.getJSONObject(i);

            // The first section has no header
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
     * showLoader and hideLoader send the same NOTIFICATION_SPINNER action and differ only in the
     * showSpinner extra.
     */
    public void showLoader(int callbackId, String options) {
        final Intent intent = new Intent("NOTIFICATION_SPINNER");
        intent.putExtra("showSpinner", true);
        LocalBroadcastManager.getInstance(mFragment.getActivity()).sendBroadcast(intent);
    }

    public void hideLoader(int callbackId, String options) {
        final Intent intent = new Intent("NOTIFICATION_SPINNER");
        intent.putExtra("showSpinner", false);
        LocalBroadcastManager.getInstance(mFragment.getActivity()).sendBroadcast(intent);
    }

    /**
     * Finishes the current activity and then broadcasts param as an event; getActivity is still
     * non-null on the next line because finish only schedules the end.
     */
    public void backOnProceed(String param) {
        mFragment.getActivity().finish();
        Intent intent = new Intent("NOTIFICATION_EVENT_EMITTER");
        intent.putExtra("event", param);
        LocalBroadcastManager.getInstance(mFragment.getActivity()).sendBroadcast(intent);
    }

    /**
     * Null or empty options return at once without a dialog. Otherwise a dialog asks before
     * passing url and filename to the listener's executeOpenPdf.
     */
    public void openPdf(int callbackId, String options) {

        if (options == null || options.isEmpty()) return;

        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            final String url = finalResult.getString("url");
            final String filename = finalResult.getString("filename");
            String title = finalResult.getString("title");
            String message = finalResult.getString("message");
            String ok = finalResult.getString("ok");
            String cancel = finalResult.getString("cancel");

            AlertDialog.Builder alert = new AlertDialog.Builder(mFragment.getActivity());
            // Unlike the other option dialogs in this class, this one can be dismissed with Back
            // or an outside touch, and then no PDF is opened.
            alert.setCancelable(true);
            alert.setTitle(title);
            alert.setMessage(message);

            alert.setPositiveButton(ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mWebViewListener.executeOpenPdf(url, filename);
                }
            });

            alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alert.create().show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system calendar insert screen filled in with the event; nothing is saved until the
     * user confirms it there. All five keys are required.
     */
    public void addEvent(String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject finalResult = (JSONObject) tokener.nextValue();

            String title = finalResult.getString("title");
            String description = finalResult.getString("description");
            String beginTime = finalResult.getString("beginTime");
            String endTime = finalResult.getString("endTime");
            String eventLocation = finalResult.getString("eventLocation");

            // beginTime and endTime are turned into milliseconds by DateUtils.getDateInMillis,
            // which sets the date format the page must send.
            Intent calIntent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, DateUtils.getDateInMillis(beginTime))
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, DateUtils.getDateInMillis(endTime))
                    .putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.DESCRIPTION, description)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation)
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

            mFragment.getActivity().startActivity(calIntent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts biometric authentication through BiometricUtils. On success the page gets an object,
     * for example callback(3, [{"username":"u","password":"p"}]); when no credential is stored and
     * when the check fails, both answer [null], so the page cannot tell those two cases apart.
     */
    public void openBiometric(final int callbackId, String options) {
        BiometricUtils.initBiometric(mFragment, new BiometricUtils.AuthBiometricUserCallback() {

            @Override
            public void onSuccess(String username, String pass) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("username", username);
                    jsonObject.put("password", pass);
                    execute("javascript:window.Bridge.callback(" + callbackId + ", [" + jsonObject.toString() + "])");
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNoCredentialFound() {
                execute("javascript:window.Bridge.callback(" + callbackId + ", [null])");

            }

            @Override
            public void onFailure(String error) {
                execute("javascript:window.Bridge.callback(" + callbackId + ", [null])");

            }
        });
    }

    /**
     * Stores username and password from options in encrypted preferences and answers ['ok']. If
     * either key is missing, getString throws before anything is saved and no callback is sent.
     */
    public void biometricLoginCredential(int callbackId, String options) {
        try {
            JSONTokener tokener = new JSONTokener(options);
            JSONObject credentials = (JSONObject) tokener.nextValue();

            final String username = credentials.getString("username");
            final String password = credentials.getString("password");

            saveUsernamePassword(username, password);
            execute("javascript:window.Bridge.callback(" + callbackId + ",['ok'])");

        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored credentials, answers ['ok'], and then shows a local error dialog built
     * from string resources.
     */
    public void biometricLoginError(final int callbackId, String options) {
        EncryptedPreferencesHelper.clearUsernamePassword(mFragment.getContext());
        execute("javascript:window.Bridge.callback(" + callbackId + ",['ok'])");
        showDialog(mFragment.getResources().getString(R.string.biometric_error_title), mFragment.getResources().getString(R.string.biometric_error_description));
    }

    /**
     * Writes the username first, then the password, through two separate helper calls.
     */
    private void saveUsernamePassword(String username, String password) {
        EncryptedPreferencesHelper.setUsername(mFragment.getContext(), username);
        EncryptedPreferencesHelper.setPassword(mFragment.getContext(), password);
    }

    /**
     * A cancelable dialog with one button; OK only dismisses it.
     */
    private void showDialog(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mFragment.getActivity());
        alert.setCancelable(true);
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton(mFragment.getString(R.string.ok), (dialog, whichButton) -> {
        });

        alert.create().show();
    }

    /**
     * Lets createPermissionsDialog stay generic: the caller decides what each button does.
     */
    private interface PermissionDialogCallback {
        void onPermissionPositiveCallback();
        void onPermissionNegativeCallback();
    }

    /**
     * Builds a dialog but does not show it; the caller must call show. The message is a TextView
     * inside a vertical LinearLayout, with margins of 60 and 30 given in raw pixels, so the
     * spacing changes with screen density.
     */
    private Dialog createPermissionsDialog(String title, String message, String positiveButton,
                                           String negativeButton, final PermissionDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
        builder.setTitle(title);

        final TextView textView = new TextView(mFragment.getActivity());
        textView.setText(message);

        final LinearLayout parent = new LinearLayout(mFragment.getActivity());
        parent.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftParams.setMargins(60, 30, 60, 30);

        parent.addView(textView, leftParams);
        builder.setView(parent);

        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callback.onPermissionPositiveCallback();
            }
        });
        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callback.onPermissionNegativeCallback();
            }
        });

        final Dialog dialog = builder.create();
        // Outside touches do not dismiss the dialog; Back still does, because the builder keeps
        // its default cancelable setting.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

/*
 * Drives HomeActivity's overlays and dialogs through the JavaScript bridge, as the portal page
 * would, and checks both what reaches the screen and what goes back to the page. Each bridge call
 * takes a callback id and a JSON argument. Answers to the page appear as the last javascript: URL
 * loaded into a WebView, read with Pages.lastLoaded. The tests idle the main looper before looking
 * up fragments the bridge shows, and they find dialogs through ShadowAlertDialog. setUp clears
 * process state and builds a new home activity and its bridge for every test.
 */
package com.calvalin.android.personas.ui;

import static com.calvalin.android.personas.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvalin.android.personas.AppTestSupport;
import com.calvalin.android.personas.EspaceClientApp;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.bridge.BaseJavaScriptInterface;
import com.calvalin.android.personas.util.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The page's overlays, its dialogs, the loader and the event relay.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysAndDialogsTest {

    /**
     * Relative urls given to the bridge are expected to load under this base.
     */
    private static final String BASE = "https://portal.telecom.example";

    /**
     * The controller is kept so that a test can drive the activity's lifecycle, as
     * aTutorialClosedAfterTheStateWasSavedClosesOnReturn does.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private BaseJavaScriptInterface bridge;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        controller = Pages.home();
        home = controller.get();
        bridge = Pages.bridge(home);
    }

    @Test
    public void modalShowsItsPageWithTheBridgeAndClosesWithItsButton() {
        // The path is relative, so the modal page loads it under BASE.
        bridge.openModal(2, "{\"url\":\"/mobilecustomercenter/modal/options\"}");
        AppTestSupport.idleMainLooper();

        Fragment modal = home.getSupportFragmentManager().findFragmentByTag("ModalFragment");
        WebView modalPage = (WebView) modal.getView().findViewById(R.id.webviewSmall);
        assertEquals(BASE + "/mobilecustomercenter/modal/options", Pages.lastLoaded(modalPage));
        // The modal's own WebView gets a bridge of its own and is placed in R.id.container.
        assertNotNull(Pages.bridge(modalPage));
        assertEquals(R.id.container, ((View) modal.getView().getParent()).getId());

        // The close button removes the fragment, and the lookup by tag then returns null.
        modal.getView().findViewById(R.id.close_button).performClick();
        AppTestSupport.idleMainLooper();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ModalFragment"));
    }

    @Test
    public void onlyPortalPagesLoadWithTheBridgeAndOtherLinksOpenInTheBrowser() {
        bridge.openModal(2, "{\"url\":\"/mobilecustomercenter/modal/options\"}");
        bridge.openTutorial(3, "{\"url\":\"/mobilecustomercenter/tutorial\"}");
        AppTestSupport.idleMainLooper();
        // The main page, the modal and the tutorial each have their own WebViewClient, and each is
        // held to the same link rule.
        WebView[] pages = {Pages.page(home),
                (WebView) home.getSupportFragmentManager().findFragmentByTag("ModalFragment").getView().findViewById(R.id.webviewSmall),
                (WebView) home.getSupportFragmentManager().findFragmentByTag("TutorialFragment").getView().findViewById(R.id.webview)};

        for (WebView page : pages) {
            // false lets the WebView load a portal page itself; true means a link elsewhere was
            // taken over and sent to the browser with ACTION_VIEW. getNextStartedActivity removes
            // each intent it returns, so every pass sees only its own.
            assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, BASE + "/mobilecustomercenter/bills"));
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/offer"));
            Intent browser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Uri.parse("https://elsewhere.example/offer"), browser.getData());
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void tutorialIsFullScreenUntilClosed() throws Exception {
        bridge.openTutorial(2, "{\"url\":\"/mobilecustomercenter/tutorial\"}");
        AppTestSupport.idleMainLooper();

        Fragment tutorial = home.getSupportFragmentManager().findFragmentByTag("TutorialFragment");
        WebView tutorialPage = (WebView) tutorial.getView().findViewById(R.id.webview);
        assertEquals(BASE + "/mobilecustomercenter/tutorial", Pages.lastLoaded(tutorialPage));
        // While the tutorial is open, the action bar and the bottom navigation are hidden.
        assertFalse(home.getSupportActionBar().isShowing());
        assertEquals(View.GONE, home.findViewById(R.id.bottom_navigation).getVisibility());
        // Pages.layOut gives the shorter side it laid the page out with, and initSetup from the
        // tutorial page must send that value as viewHeight.
        int shorterSide = Pages.layOut(tutorialPage);
        Pages.bridge(tutorialPage).initSetup(3, "{\"appBaseUrl\":\"/mobilecustomercenter/home\"}");
        assertTrue(EspaceClientApp.isTutorialWasShown);
        assertEquals(shorterSide, Pages.settingsSent(tutorialPage).getInt("viewHeight"));

        // Closing from the tutorial's own bridge removes it and shows the action bar and bottom
        // navigation again.
        Pages.bridge(tutorialPage).closeTutorial(4, "{}");
        AppTestSupport.idleMainLooper();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("TutorialFragment"));
        assertTrue(home.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_navigation).getVisibility());
    }

    @Test
    public void aTutorialClosedAfterTheStateWasSavedClosesOnReturn() {
        bridge.openTutorial(2, "{\"url\":\"/mobilecustomercenter/tutorial\"}");
        AppTestSupport.idleMainLooper();
        // After the state is saved, the close is recorded in Const.MUST_CLOSE_TUTORIAL rather than
        // done at once. On return the flag is cleared and the fragment goes.
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();

        bridge.closeTutorial(3, "{}");
        assertTrue(Const.MUST_CLOSE_TUTORIAL);

        controller.restart().start().resume();
        AppTestSupport.idleMainLooper();
        assertFalse(Const.MUST_CLOSE_TUTORIAL);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("TutorialFragment"));
    }

    @Test
    public void confirmationClosesWithItsButtonAndSendsItsEvent() {
        // The button text and the event sent when it is clicked both come from this JSON.
        bridge.openConfirmation(2, "{\"icon\":\"c\",\"title\":\"Merci\",\"message\":\"Paiement reçu\",\"textButton\":\"Fermer\",\"event\":\"paymentDone\",\"fullsize\":false}");
        AppTestSupport.idleMainLooper();

        View confirmation = home.getSupportFragmentManager().findFragmentByTag("ConfirmationFragment").getView();
        assertEquals("Merci", ((TextView) confirmation.findViewById(R.id.confirmation_title)).getText().toString());
        assertEquals("Paiement reçu", ((TextView) confirmation.findViewById(R.id.confirmation_message)).getText().toString());
        TextView button = (TextView) confirmation.findViewById(R.id.confirmation_button);
        assertEquals("Fermer", button.getText().toString());

        button.performClick();
        AppTestSupport.idleMainLooper();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ConfirmationFragment"));
        // The button removes the fragment and sends its event through eventEmitter.
        assertEquals("javascript:window.Bridge.eventEmitter('paymentDone')", Pages.lastLoaded(home));
    }

    @Test
    public void inputPopupAnswersWithTheTextOrSendsTheCancelEvent() {
        bridge.inputPopup(5, "{\"title\":\"Mot de passe\",\"message\":\"Entrez-le\",\"ok\":\"OK\",\"cancel\":\"Annuler\",\"cancelEvent\":\"pwdCancel\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mot de passe", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText("s3cr'et");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:window.Bridge.callback(5,[\"s3cr'et\"])", Pages.lastLoaded(home));

        bridge.inputPopup(6, "{\"title\":\"Mot de passe\",\"message\":\"Entrez-le\",\"ok\":\"OK\",\"cancel\":\"Annuler\",\"cancelEvent\":\"pwdCancel\"}");
        // Cancel sends the cancelEvent instead of a callback.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("javascript:window.Bridge.eventEmitter('pwdCancel')", Pages.lastLoaded(home));
    }

    @Test
    public void errorAndPasswordErrorDialogsAnswerThePage() {
        bridge.openError(2, "{\"title\":\"Erreur\",\"message\":\"Réessayez\",\"button\":{\"text\":\"Fermer\"},\"cancelEvent\":\"errorClosed\"}");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Réessayez", shadowOf(error).getMessage().toString());
        // The error dialog's button is the negative one, and it sends the cancelEvent.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("javascript:window.Bridge.eventEmitter('errorClosed')", Pages.lastLoaded(home));

        bridge.openPasswordError(7, "{\"title\":\"Erreur\",\"message\":\"Mot de passe invalide\",\"ok\":\"Réessayer\",\"cancel\":\"Annuler\",\"cancelEvent\":\"pwdErrorCancel\"}");
        // OK on the password error calls back with the id only and no arguments.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:window.Bridge.callback(7)", Pages.lastLoaded(home));
    }

    @Test
    public void urlDialogOpensTheBrowser() {
        bridge.openUrl(2, "{\"url\":\"https://www.example.org/roaming\",\"title\":\"Quitter\",\"message\":\"Ouvrir le navigateur?\",\"ok\":\"Oui\",\"cancel\":\"Non\"}");
        // click also idles the looper, so work posted by the button runs before the checks.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.org/roaming"), browser.getData());
    }

    @Test
    public void phoneCallWithPermissionCallsAndAnswersThePage() {
        // With the permission granted beforehand, the positive button places the call with no
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);

        click(callDialog(2), AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel://18005550199"), call.getData());
        assertEquals("javascript:window.Bridge.callback(2,[\"callStarted\"])", Pages.lastLoaded(home));

        // Cancel answers with cancelButton's event in the same callback form.
        click(callDialog(3), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("javascript:window.Bridge.callback(3,[\"callCancelled\"])", Pages.lastLoaded(home));
    }

    @Test
    public void phoneCallAsksForThePermissionAndFollowsTheUsersChoice() {
        // Without the permission, the positive button asks for CALL_PHONE instead of calling.
        click(callDialog(2), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is delivered by hand, as the system would deliver it; a grant places the call
        // and answers the page.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AppTestSupport.idleMainLooper();
        assertEquals(Intent.ACTION_CALL, shadowOf(home).getNextStartedActivity().getAction());
        // No second call follows the one just read.
        assertNoCall();
        assertEquals("javascript:window.Bridge.callback(2,[\"callStarted\"])", Pages.lastLoaded(home));

        // Refused for good: the user is sent to the app's settings.
        shadowOf(app()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(callDialog(3), AlertDialog.BUTTON_POSITIVE);
        request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AppTestSupport.idleMainLooper();
        assertNoCall();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.permission_dialog_title), shadowOf(settings).getTitle().toString());
        click(settings, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void pdfIsDownloadedUnderTheNameThePageGives() {
        // The filename comes from this JSON; the positive button loads the PDF's url into the main
        // page.
        bridge.openPdf(2, "{\"url\":\"https://portal.telecom.example/bills/2026-11.pdf\",\"filename\":\"Facture-novembre.pdf\","
                + "\"title\":\"Facture\",\"message\":\"Télécharger?\",\"ok\":\"Oui\",\"cancel\":\"Non\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WebView page = Pages.page(home);
        assertEquals("https://portal.telecom.example/bills/2026-11.pdf", Pages.lastLoaded(page));

        shadowOf(page).getDownloadListener().onDownloadStart("https://portal.telecom.example/bills/2026-11.pdf",
                "Mozilla/5.0", "attachment", "application/pdf", 1024);

        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The download listener queued one request, titled with the name the page gave.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("Facture-novembre.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());

        // For a url that openPdf did not name, the title is the last path segment of the url.
        shadowOf(page).getDownloadListener().onDownloadStart("https://portal.telecom.example/guides/guide-itinerance.pdf",
                "Mozilla/5.0", "attachment", "application/pdf", 2048);
        assertEquals("guide-itinerance.pdf", shadowOf(shadowOf(downloads).getRequest(1)).getTitle().toString());
    }

    @Test
    public void eventOpensTheCalendar() {
        bridge.addEvent(2, "{\"title\":\"Rendez-vous\",\"description\":\"Boutique\",\"beginTime\":\"2026-12-20T10:00:00-0500\","
                + "\"endTime\":\"2026-12-20T11:00:00-0500\",\"eventLocation\":\"Montréal\"}");

        Intent calendar = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Rendez-vous", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time string, with its -0500 offset, converted to epoch milliseconds.
        assertEquals(1797778800000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void illicoIsDetectedAndOpened() {
        bridge.illicoInstalled(2, "{}");
        // This callback is written with a space after the comma, and false means no activity
        // resolves the VIEW intent for the scheme yet.
        assertEquals("javascript:window.Bridge.callback(2, [false])", Pages.lastLoaded(home));

        ResolveInfo illico = new ResolveInfo();
        illico.activityInfo = new ActivityInfo();
        illico.activityInfo.packageName = "tv.illico";
        illico.activityInfo.name = "tv.illico.Main";
        // Registering a resolver for that VIEW intent makes the next check answer true.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("illico.tv://")), illico);
        bridge.illicoInstalled(3, "{}");
        assertEquals("javascript:window.Bridge.callback(3, [true])", Pages.lastLoaded(home));

        bridge.illicoOpen(4, "{}");
        assertEquals("illico.tv", shadowOf(home).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void loaderShowsAndHidesTheSpinnerAndEventsReachThePage() {
        View spinner = home.findViewById(R.id.spinner);

        // Both changes to the loader are posted, so each check waits for the looper to idle.
        bridge.showLoader(2, "{}");
        AppTestSupport.idleMainLooper();
        assertEquals(View.VISIBLE, spinner.getVisibility());

        bridge.hideLoader(3, "{}");
        AppTestSupport.idleMainLooper();
        assertEquals(View.GONE, spinner.getVisibility());

        // A local broadcast with an "event" extra is relayed to the page's eventEmitter.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent(Const.NOTIFICATION_EVENT_EMITTER).putExtra("event", "refreshUsage"));
        assertEquals("javascript:window.Bridge.eventEmitter('refreshUsage')", Pages.lastLoaded(home));
    }

    /**
     * Reads started activities until none are left and fails if any of them is a call; this also
     * empties the queue.
     */
    private void assertNoCall() {
        for (Intent started = shadowOf(home).getNextStartedActivity(); started != null; started = shadowOf(home).getNextStartedActivity()) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppTestSupport.idleMainLooper();
    }

    /**
     * Opens the call dialog with the given callback id, whose two buttons carry the callStarted
     * and callCancelled events, and returns it.
     */
    private AlertDialog callDialog(int callbackId) {
        bridge.openPhoneCall(callbackId, "{\"title\":\"Service client\",\"message\":\"Appeler?\","
                + "\"callButton\":{\"text\":\"Appeler\",\"number\":\"18005550199\",\"event\":\"callStarted\"},"
                + "\"cancelButton\":{\"text\":\"Annuler\",\"event\":\"callCancelled\"}}");
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}

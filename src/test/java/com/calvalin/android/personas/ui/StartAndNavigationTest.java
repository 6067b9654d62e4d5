/*
 * Robolectric tests follow the app from launcher start through page setup, navigation and the home
 * drawer menu. They call the NativeBridge object as the portal page does and read back started
 * intents, loaded URLs, titles, action bar options and the menu adapter's rows.
 * Pages.startedSplash and Pages.home supply screens already set up, and Pages.settingsSent decodes
 * the settings sent to the page. Every loaded URL is checked as BASE joined to a portal path. Each
 * test begins from the process state AppTestSupport resets.
 */
package com.calvalin.android.personas.ui;

import static com.calvalin.android.personas.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.calvalin.android.personas.AppTestSupport;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.menu.Item;
import com.calvalin.android.personas.menu.MenuAdapter;
import com.calvalin.android.personas.prefs.PreferencesHelper;
import com.calvalin.android.personas.util.Config;
import com.calvalin.android.personas.util.Const;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App start, page setup, navigation and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndNavigationTest {

    /**
     * Portal origin the app puts in front of the relative paths it loads.
     */
    private static final String BASE = "https://portal.telecom.example";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
    }

    @Test
    public void launcherShowsTheStartPageWithTheBridgeAndCountsTheLaunch() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The activity is found by the class name in the package's launch intent, so the test
        // follows the manifest's launcher entry rather than naming SplashScreenActivity.
        Activity splash = Pages.launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).get();

        assertTrue(splash instanceof SplashScreenActivity);
        assertEquals(app().getString(R.string.app_name), splash.getTitle().toString());
        assertEquals(Const.BASE_URL_START_UP, Pages.lastLoaded(splash));
        assertNotNull(Pages.bridge(splash));
        // A first start after the reset counts as launch number 1.
        assertEquals(Long.valueOf(1), PreferencesHelper.getLaunchNumber(app()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xxhdpi")
    public void setupSavesTheHomePathAndSendsTheSettings() throws Exception {
        SplashScreenActivity splash = Pages.startedSplash();

        assertEquals("/mobilecustomercenter/home", PreferencesHelper.getHomePath(app()));
        String script = Pages.lastLoaded(splash);
        String prefix = "javascript:window.Bridge.apply('setUpWebApplication', ";
        assertTrue(script, script.startsWith(prefix));
        JSONObject settings = Pages.settingsSent(Pages.page(splash));
        assertEquals("android", settings.getString("os"));
        assertEquals("phone", settings.getString("type"));
        // "modal" is checked as the string "false", while onlyWifi and showTutorial are read as
        // booleans.
        assertEquals("false", settings.getString("modal"));
        assertFalse(settings.getBoolean("onlyWifi"));
        // A fresh user on a first launch is offered the tutorial.
        assertTrue(settings.getBoolean("showTutorial"));

        // The page gets the WebView's shorter side in pixels, as it is.
        int shorterSide = Pages.layOut(Pages.page(splash));
        // Setup runs again after layOut so the settings are built from the sized WebView. For
        // example, a 1080 by 1920 parent gives viewHeight 1080.
        Pages.bridge(splash).initSetup(2, "{\"appBaseUrl\":\"/mobilecustomercenter/home\"}");
        assertEquals(shorterSide, Pages.settingsSent(Pages.page(splash)).getInt("viewHeight"));
    }

    @Test
    public void theTutorialIsOfferedOnlyDuringTheFirstLaunchesOfAUserNeverSignedIn() throws Exception {
        // The launch count is set before startedSplash, so the launch it makes counts on top of
        // this value.
        PreferencesHelper.setLaunchNumber(app(), Const.NUMBER_LAUNCH_TUTORIAL);
        assertFalse(showTutorial(Pages.startedSplash()));

        PreferencesHelper.setLaunchNumber(app(), 0L);
        // The count restarts at 0, so this case is within the first launches. Only having signed
        // in once turns the tutorial off.
        PreferencesHelper.setAuthenticatedOnce(app(), true);
        assertFalse(showTutorial(Pages.startedSplash()));
    }

    @Test
    public void theHomePathOpensHomeWithTheMenuAndOtherPagesOpenNavigation() {
        SplashScreenActivity splash = Pages.startedSplash();

        // A path other than the home path starts NavigationActivity with the title, url and
        // showHomeButton extras, and the splash screen stays open.
        Pages.bridge(splash).openNavigation(2, "{\"title\":\"Factures\",\"url\":\"/mobilecustomercenter/bills\",\"showHomeButton\":true,\"menu\":[]}");
        Intent navigation = shadowOf(app()).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        assertEquals("Factures", navigation.getStringExtra("title"));
        assertEquals("/mobilecustomercenter/bills", navigation.getStringExtra("url"));
        assertTrue(navigation.getBooleanExtra("showHomeButton", false));
        assertFalse(splash.isFinishing());

        Pages.bridge(splash).openNavigation(3, Pages.MENU);
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Accueil", home.getStringExtra("title"));
        // MENU holds three items and one shown header ("Services"). The first group's section is
        // not kept, giving 3 + 1 = 4 entries, and the splash screen finishes.
        assertEquals(4, Config.getInstance().getMenu().size());
        assertTrue(splash.isFinishing());

        // A custom url opens home whatever it is.
        Pages.bridge(Pages.startedSplash()).openHomeCustomUrl(4, Pages.MENU.replace("\"url\":\"/mobilecustomercenter/home\",\"menu\"", "\"url\":\"/promo\",\"menu\""));
        assertEquals("/promo", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void malformedNavigationCallsOpenNothing() {
        SplashScreenActivity splash = Pages.startedSplash();

        // Four malformed calls: an array instead of an object, a navigation without a menu, an
        // update without a url, and a backOnProceed without an event. None of them starts an
        // activity or finishes the splash screen.
        Pages.bridge(splash).openNavigation(2, "[\"not an object\"]");
        Pages.bridge(splash).openNavigation(3, "{\"title\":\"No menu\",\"url\":\"/x\"}");
        Pages.bridge(splash).updateWebView(4, "{\"title\":\"No url\"}");
        Pages.bridge(splash).backOnProceed(5, "{}");

        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void navigationShowsItsPageTitleAndHomeButtonUpdatesAndGoesBack() {
        Intent intent = new Intent(app(), NavigationActivity.class)
                .putExtra("title", "Factures").putExtra("url", "/mobilecustomercenter/bills").putExtra("showHomeButton", true);
        NavigationActivity navigation = Pages.launch(NavigationActivity.class, intent).get();

        assertEquals("Factures", navigation.getTitle().toString());
        // The url extra is loaded after the portal origin, and showHomeButton turns on the up
        // indicator.
        assertEquals(BASE + "/mobilecustomercenter/bills", Pages.lastLoaded(navigation));
        ActionBar actionBar = navigation.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        Pages.bridge(navigation).updateWebView(2, "{\"title\":\"Facture de mai\",\"url\":\"/mobilecustomercenter/bills/5\"}");
        assertEquals(BASE + "/mobilecustomercenter/bills/5", Pages.lastLoaded(navigation));
        // The action bar shows the updated title upper-cased, "Facture de mai" becoming "FACTURE
        // DE MAI".
        assertEquals("FACTURE DE MAI", actionBar.getTitle().toString());
        // A path that begins with the portal's own host, without a slash, is not doubled.
        Pages.bridge(navigation).updateWebView(3, "{\"title\":\"Facture de juin\",\"url\":\"portal.telecom.example/mobilecustomercenter/bills/6\"}");
        assertEquals(BASE + "/mobilecustomercenter/bills/6", Pages.lastLoaded(navigation));

        Pages.bridge(navigation).backOnProceed(4, "{\"event\":\"billPaid\"}");
        // With an event, backOnProceed finishes the screen and hands the event to the page through
        // eventEmitter.
        assertTrue(navigation.isFinishing());
        assertEquals("javascript:window.Bridge.eventEmitter('billPaid')", Pages.lastLoaded(navigation));
    }

    @Test
    public void homeListsTheMenuAndOpensTheTappedItem() {
        HomeActivity home = Pages.home().get();

        assertEquals("Accueil", home.getTitle().toString());
        assertEquals(BASE + "/mobilecustomercenter/home", Pages.lastLoaded(home));
        ListView list = drawerList(home);
        MenuAdapter adapter = (MenuAdapter) list.getAdapter();
        // The first group has no header.
        assertEquals(4, adapter.getCount());
        assertEquals(MenuAdapter.RowType.LIST_ITEM.ordinal(), adapter.getItemViewType(0));
        assertEquals(MenuAdapter.RowType.SECTION_ITEM.ordinal(), adapter.getItemViewType(2));
        // Section headers are shown upper-cased.
        assertEquals("SERVICES", ((TextView) adapter.getView(2, null, list)).getText().toString());

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.menu_button).performClick();
        // The drawer slides in frame by frame.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Tapping Factures loads its path and makes its title the screen title.
        list.performItemClick(adapter.getView(3, null, list), 3, 3);
        assertEquals(BASE + "/mobilecustomercenter/bills", Pages.lastLoaded(home));
        assertEquals("Factures", home.getTitle().toString());

        // A section opens nothing.
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        assertEquals(BASE + "/mobilecustomercenter/bills", Pages.lastLoaded(home));
    }

    @Test
    public void theMenuIsUpdatedAndSelectedByThePage() {
        HomeActivity home = Pages.home().get();
        ListView list = drawerList(home);

        // The new menu has a group without a section (one row), plus the "Aide" header and
        // Soutien, giving 3 rows with Soutien at position 2.
        Pages.bridge(home).updateMenu(2, "{\"menu\":[{\"items\":[{\"icon\":\"u\",\"title\":\"Consommation\",\"url\":\"/mobilecustomercenter/usage\"}]},"
                + "{\"section\":\"Aide\",\"items\":[{\"icon\":\"?\",\"title\":\"Soutien\",\"url\":\"/mobilecustomercenter/help\"}]}]}");
        AppTestSupport.idleMainLooper();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Soutien", ((Item) list.getAdapter().getItem(2)).getTitle());

        // The param string is appended to the url as it stands. The matching menu row is checked,
        // and its title becomes the screen title.
        Pages.bridge(home).openNavigationWithMenu(3, "{\"url\":\"/mobilecustomercenter/help\",\"param\":\"?topic=roaming\"}");
        assertEquals(BASE + "/mobilecustomercenter/help?topic=roaming", Pages.lastLoaded(home));
        assertEquals(2, list.getCheckedItemPosition());
        assertEquals("Soutien", home.getTitle().toString());
    }

    private static ListView drawerList(HomeActivity home) {
        // The menu ListView is the first child of the navigation_drawer view.
        return (ListView) ((android.view.ViewGroup) home.findViewById(R.id.navigation_drawer)).getChildAt(0);
    }

    private static boolean showTutorial(SplashScreenActivity splash) throws Exception {
        // Reads showTutorial from the settings last sent to the splash screen's page.
        return Pages.settingsSent(Pages.page(splash)).getBoolean("showTutorial");
    }
}

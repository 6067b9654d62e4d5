/*
 * Runs the home-screen widget providers the way the widget host would. A widget id is bound to a
 * provider through Robolectric's AppWidgetManager shadow, the provider gets the enable or update
 * broadcast, the main looper is idled, and the widget's views for that id are rendered. Usage
 * tests insert a SIM, refresh usage from the web service started in setUp, and check the visible
 * bar, the text images and the words TextMeasuringPaint recorded. Error tests change the
 * permission, SIM state or network between updates of one widget.
 */
package com.calvalin.android.personas.widget;

import static com.calvalin.android.personas.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvalin.android.personas.AppTestSupport;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.TextMeasuringPaint;
import com.calvalin.android.personas.data.service.PersonasService;
import com.calvalin.android.personas.data.utils.DateUnformat;
import com.calvalin.android.personas.rest.model.DataUsagePeriod;
import com.calvalin.android.personas.ui.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.usage.UsageWebService;

/**
 * The home-screen widgets, run as the widget host runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private UsageWebService usageWebService;
    /**
     * Widget ids handed out by bind, starting from 1; JUnit builds a new test instance for each
     * test, so every test starts again at 1.
     */
    private int nextWidgetId = 1;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        // MEASURED is a static collection of every text measured, so it is cleared here or
        // assertShown would find words drawn by an earlier test.
        TextMeasuringPaint.MEASURED.clear();
        usageWebService = UsageWebService.startForApp();
    }

    @After
    public void tearDown() {
        usageWebService.stop();
    }

    @Test
    public void addingAWidgetAsksForARefresh() {
        // Binding first gives the host a widget of this provider before the enable broadcast
        // arrives.
        bind(MyWidgetProvider_2_1.class);

        send(MyWidgetProvider_2_1.class, AppWidgetManager.ACTION_APPWIDGET_ENABLED);

        // The enable broadcast is expected to have queued a start of PersonasService, the first
        // service started in this test.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(PersonasService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void twoByOneShowsTheUsageAndOpensHomeWhenTapped() throws Exception {
        View widget = showUsage(MyWidgetProvider_2_1.class, AppTestSupport.IMSI_HALF_USED);

        assertUsage(widget, 50, R.id.progress_bar, R.id.progress_bar_warning);
        assertShown("50", "%", "2,50", "/", "5.00 GB", daysLeftThisMonth() + "", "DAYS LEFT");

        // Clicking the layout fires the widget's pending intent, and the next activity started is
        // expected to be HomeActivity.
        widget.findViewById(R.id.widget_layout).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoByTwoShowsTheWarningBarFromEightyPercent() throws Exception {
        View widget = showUsage(MyWidgetProvider_2_2.class, AppTestSupport.IMSI_NINETY_PERCENT);

        // At 90% the warning bar is expected to replace the normal one, which is hidden.
        assertUsage(widget, 90, R.id.progress_bar_warning, R.id.progress_bar);
        assertShown("90", "%", "0,90", "/", "1.00 GB", "DAYS");
    }

    @Test
    public void fourByOneAlsoShowsTheLastUpdateAndThePhoneNumber() throws Exception {
        View widget = showUsage(MyWidgetProvider_4_1.class, AppTestSupport.IMSI_HALF_USED);

        assertUsage(widget, 50, R.id.progress_bar, R.id.progress_bar_warning);
        Calendar today = Calendar.getInstance();
        // The date is formatted in the default locale and upper-cased, followed by AT 12:00:00, as
        // the widget is expected to draw it.
        assertShown("LAST UPDATED", new SimpleDateFormat("dd MMMM yyyy").format(today.getTime()).toUpperCase() + " AT 12:00:00", "(514) 555-0101");
        assertNotNull(((ImageView) widget.findViewById(R.id.last_updated_text)).getDrawable());
        assertNotNull(((ImageView) widget.findViewById(R.id.last_updated_date_text)).getDrawable());
        assertNotNull(((ImageView) widget.findViewById(R.id.phone_number_text)).getDrawable());
        // The spacer is INVISIBLE rather than GONE, so it still takes up its room in the layout.
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.empty_line_to_match_section_3_bottom_spacing).getVisibility());
    }

    @Test
    public void errorStatesShowTheirMessage() throws Exception {
        // One widget id serves the whole test; each step below changes one more condition, and
        // each assertError sends a new update and rereads the view.
        int widgetId = bind(MyWidgetProvider_2_1.class);
        TelephonyManager telephonyManager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission error is the only case expected to show without the warning icon.
        assertError(widgetId, R.string.widget_permission_denied_error, View.GONE);

        AppTestSupport.insertSim(AppTestSupport.IMSI_HALF_USED);
        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertError(widgetId, R.string.widget_sim_error, View.VISIBLE);

        shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_READY);
        // With the SIM ready again, a null active network stands for no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertError(widgetId, R.string.widget_internet_error, View.VISIBLE);
    }

    @Test
    public void daysLeftCountTheEndDayItself() {
        Calendar end = Calendar.getInstance();
        // The end date is three days from today, so counting from today through the end day gives
        // 4.
        end.add(Calendar.DAY_OF_MONTH, 3);
        DataUsagePeriod period = new DataUsagePeriod();
        period.setEndDate(new DateUnformat(end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.MONTH), end.get(Calendar.YEAR), end.getTime()));

        assertEquals(4, new MyWidgetProvider_2_1().getDaysLeftToPeriod(period));
        // A missing period gives 0 days rather than failing.
        assertEquals(0, new MyWidgetProvider_2_1().getDaysLeftToPeriod(null));
    }

    private View showUsage(Class<? extends AppWidgetProvider> provider, String imsi) throws Exception {
        // The SIM goes in before usage is refreshed, and the update is sent last, so the provider
        // draws with the refreshed usage into the bound id.
        AppTestSupport.insertSim(imsi);
        int widgetId = bind(provider);
        AppTestSupport.refreshUsage();
        send(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // getViewFor builds the views the provider last set for this id.
        return widgets().getViewFor(widgetId);
    }

    private static void assertShown(String... texts) {
        // Only presence is checked, not order or count; the failure message lists every recorded
        // text.
        for (String text : texts) {
            assertTrue(text + " not in " + TextMeasuringPaint.MEASURED, TextMeasuringPaint.MEASURED.contains(text));
        }
    }

    /**
     * Days left in a period that began on the 1st, counting today.
     */
    private static int daysLeftThisMonth() {
        Calendar today = Calendar.getInstance();
        // A 30-day month on the 28th gives 30 - 28 + 1 = 3 days: the 28th, 29th and 30th.
        return today.getActualMaximum(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH) + 1;
    }

    private static void assertUsage(View widget, int percent, int shownBar, int hiddenBar) {
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_layout).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(shownBar).getVisibility());
        assertEquals(View.GONE, widget.findViewById(hiddenBar).getVisibility());
        // The percentage is read from whichever bar is shown.
        assertEquals(percent, ((ProgressBar) widget.findViewById(shownBar)).getProgress());
        for (int text : new int[] {R.id.number_of_days_left_on_calendar, R.id.days_left_text_image_view,
                R.id.percentage_data_used_text, R.id.percentage_symbol, R.id.data_used_text,
                R.id.data_used_slash_separator_text, R.id.data_cap_text}) {
            // The numbers and labels are drawn into these ImageViews, so each is expected to hold
            // a drawable rather than text.
            assertNotNull(((ImageView) widget.findViewById(text)).getDrawable());
        }
    }

    private void assertError(int widgetId, int message, int warningVisibility) {
        // Each call sends its own update, so the view reflects the conditions set just before it.
        send(MyWidgetProvider_2_1.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        View widget = widgets().getViewFor(widgetId);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_layout).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.error_layout).getVisibility());
        assertEquals(warningVisibility, widget.findViewById(R.id.img_warning).getVisibility());
        assertEquals(app().getString(message), ((TextView) widget.findViewById(R.id.error_message_text_view)).getText().toString());
        // In an error state the percentage image is expected to be empty.
        assertNull(((ImageView) widget.findViewById(R.id.percentage_data_used_text)).getDrawable());
    }

    private static ShadowAppWidgetManager widgets() {
        // Shadow of the application's AppWidgetManager, where ids are bound and rendered views are
        // read back.
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    private int bind(Class<? extends AppWidgetProvider> provider) {
        // Post-increment returns the current id and moves on, so two binds in one test never share
        // an id.
        int widgetId = nextWidgetId++;
        widgets().bindAppWidgetId(widgetId, new ComponentName(app(), provider));
        return widgetId;
    }

    private static void send(Class<? extends AppWidgetProvider> provider, String action) {
        // The intent names the provider explicitly, so only that provider receives it.
        app().sendBroadcast(new Intent(action).setComponent(new ComponentName(app(), provider)));
        // Broadcasts are delivered on the main looper, so idling it runs the provider before send
        // returns and callers can read the result at once.
        AppTestSupport.idleMainLooper();
    }
}

/*
 * Drives the background usage refresh end to end under Robolectric, against a local stub usage web
 * service. A request through PersonasServiceHelper starts PersonasService, and AppTestSupport
 * plays the system's part until the service stops itself. The tests then read what the refresh
 * left behind: the summary and period in the app's preferences, the broadcasts and the scheduled
 * alarm. Every test begins from cleared process-wide singletons and a fresh stub server, which
 * tearDown stops. The alarm, boot and upgrade receivers are called directly through onReceive,
 * with no broadcast from the system.
 */
package com.calvalin.android.personas.data;

import static com.calvalin.android.personas.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.calvalin.android.personas.AppTestSupport;
import com.calvalin.android.personas.EspaceClientApp;
import com.calvalin.android.personas.alarm.BootReceiver;
import com.calvalin.android.personas.alarm.ServiceAlarmReceiver;
import com.calvalin.android.personas.alarm.UpgradeReceiver;
import com.calvalin.android.personas.data.service.PersonasService;
import com.calvalin.android.personas.data.service.PersonasServiceHelper;
import com.calvalin.android.personas.data.service.ServiceHelper;
import com.calvalin.android.personas.rest.model.DataUsagePeriod;
import com.calvalin.android.personas.rest.model.DataUsageSummary;
import com.calvalin.android.personas.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.usage.UsageWebService;

/**
 * PersonasServiceHelper → PersonasService → usage saved, result broadcast, widgets
 * redrawn, alarm re-armed; and the alarm, boot and upgrade receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {

    /**
     * One stub server per test: setUp starts it and tearDown stops it, so no test sees another
     * test's server.
     */
    private UsageWebService usageWebService;

    @Before
    public void setUp() throws Exception {
        // Runs first because the app's singletons outlive the application of the previous test and
        // would otherwise carry its database and state into this one.
        AppTestSupport.resetProcessState();
        usageWebService = UsageWebService.startForApp();
    }

    @After
    public void tearDown() {
        usageWebService.stop();
    }

    @Test
    public void refreshSavesTheCurrentUsageBroadcastsRedrawsWidgetsAndRearmsTheAlarm() throws Exception {
        AppTestSupport.insertSim(AppTestSupport.IMSI_HALF_USED);
        // Taken before the request so that assertAlarmIn can bound the alarm's trigger time from
        // below.
        long before = System.currentTimeMillis();

        // The returned id is later matched against the BROADCAST_REQUEST_ID extra of the result
        // broadcast.
        long requestId = PersonasServiceHelper.getInstance(app()).getConsommation();
        AppTestSupport.runStartedService();

        EspaceClientApp espaceClientApp = EspaceClientApp.getInstance();
        DataUsageSummary summary = espaceClientApp.getDataUsageSummaryInSharePrefs();
        // Worked numbers: 5 GiB are included; 1.5 GiB plus 1 GiB gives 2.5 GiB used; 5 GiB minus
        // 2.5 GiB leaves 2.5 GiB remaining.
        assertEquals(Long.valueOf(5368709120L), summary.getIncludedQtyBytes());
        assertEquals(Long.valueOf(1610612736L + 1073741824L), summary.getUsedQtyBytes());
        assertEquals(Long.valueOf(5368709120L - 2684354560L), summary.getRemainingQtyBytes());

        DataUsagePeriod period = espaceClientApp.getDataUsagePeriodInSharedPrefs();
        // The expected MSISDN is the line number that insertSim sets, without its leading "+1".
        assertEquals("5145550101", period.getMsisdn());
        assertEquals(1, period.getStartDate().getDate());
        // The saved update date is the period's last usage date as the service sent it.
        assertEquals(period.getLastUsageDate().getFullDate().toString(), espaceClientApp.getLastDataUpdateDateInSharedPrefs());

        // The shadow keeps every broadcast sent in this test, in order, and find filters that list
        // by action.
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        Intent result = find(broadcasts, ServiceHelper.BROADCAST_REQUEST_RESULT).get(0);
        assertEquals(requestId, result.getLongExtra(ServiceHelper.BROADCAST_REQUEST_ID, 0));
        // 200 is the success code; a refresh that fails reports -1 instead, as
        // unknownImsiEndsInFailureWithNothingSaved checks.
        assertEquals(200, result.getIntExtra(ServiceHelper.BROADCAST_RESULT_CODE, 0));
        List<Intent> widgetUpdates = find(broadcasts, Constants.IntentActions.WIDGET_SERVICE_TRIGGERED_UPDATE);
        // One update goes to each widget class in Constants.Widget.Widgets, addressed by component
        // in that list's order, as the loop checks.
        assertEquals(3, widgetUpdates.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(Constants.Widget.Widgets.get(i).getName(), widgetUpdates.get(i).getComponent().getClassName());
        }

        // The default interval is four hours.
        assertAlarmIn(before, 4 * 3600);
    }

    @Test
    public void unknownImsiEndsInFailureWithNothingSaved() throws Exception {
        // The stub has no usage for this IMSI.
        AppTestSupport.insertSim("302720999999999");

        // Sends the request and runs the started service in one step.
        AppTestSupport.refreshUsage();

        Intent result = find(shadowOf(app()).getBroadcastIntents(), ServiceHelper.BROADCAST_REQUEST_RESULT).get(0);
        assertEquals(-1, result.getIntExtra(ServiceHelper.BROADCAST_RESULT_CODE, 0));
        // A failed refresh leaves both preference reads null rather than storing partial data.
        assertNull(EspaceClientApp.getInstance().getDataUsageSummaryInSharePrefs());
        assertNull(EspaceClientApp.getInstance().getDataUsagePeriodInSharedPrefs());
    }

    @Test
    public void aStickyRestartWithoutARequestStopsTheService() {
        // The service is only created here; no start command is issued through the controller.
        PersonasService service = Robolectric.buildService(PersonasService.class).create().get();

        // A null intent is what the system passes when it restarts a sticky service with no
        // request to redeliver, so there is no work and the service must stop itself.
        service.onStartCommand(null, 0, 1);
        AppTestSupport.idleMainLooper();

        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aRequestAlreadyPendingIsNotStartedTwice() {
        PersonasServiceHelper helper = PersonasServiceHelper.getInstance(app());

        long first = helper.getConsommation();
        long second = helper.getConsommation();

        // While the first request is pending, the second call returns the same id instead of
        // starting a new request.
        assertEquals(first, second);
        assertTrue(helper.isRequestPending(first));
        // The first read takes the only start from the queue, and the null that follows proves the
        // service was not started a second time.
        assertNotNull(shadowOf(app()).getNextStartedService());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void alarmFetchesOnlyOnAnAllowedConnectionAndRearmsEitherWay() throws Exception {
        AppTestSupport.insertSim(AppTestSupport.IMSI_HALF_USED);
        // Wi-Fi only with a one-hour interval; the fetch is refused but the alarm is still
        // re-armed.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(Constants.Preference.KEY_REFRESH_CONNECTION_TYPE, Constants.Preference.RefreshConnectionType.WIFI)
                .putString(Constants.Preference.KEY_REFRESH_INTERVAL, Constants.Preference.RefreshInterval.ONE_HOUR)
                .commit();
        long before = System.currentTimeMillis();

        // Robolectric's default network is mobile data, so Wi-Fi only refuses the fetch.
        new ServiceAlarmReceiver().onReceive(app(), new Intent());
        // No service was started, yet the alarm below sits 3600 seconds out.
        assertNull(shadowOf(app()).getNextStartedService());
        assertAlarmIn(before, 3600);

        // Once Wi-Fi or mobile is allowed, the default mobile network qualifies and the same
        // receiver starts the fetch.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(Constants.Preference.KEY_REFRESH_CONNECTION_TYPE, Constants.Preference.RefreshConnectionType.WIFI_MOBILE)
                .commit();
        new ServiceAlarmReceiver().onReceive(app(), new Intent());
        AppTestSupport.runStartedService();
        assertNotNull(EspaceClientApp.getInstance().getDataUsageSummaryInSharePrefs());
    }

    @Test
    public void bootAndUpgradeRearmTheAlarm() {
        long before = System.currentTimeMillis();
        // After boot the alarm is armed 30 seconds out, not a full interval away.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarmIn(before, 30);

        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(Constants.Preference.KEY_REFRESH_INTERVAL, Constants.Preference.RefreshInterval.TWELVE_HOUR)
                .commit();
        // After an upgrade the alarm is re-armed at the configured twelve hours, 43200 seconds;
        // the same before still bounds it because little time has passed since.
        new UpgradeReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertAlarmIn(before, 12 * 3600);
    }

    /**
     * Checks that exactly one alarm is set, that it fires within five seconds after before plus
     * seconds, and that its PendingIntent targets ServiceAlarmReceiver. For example, with before =
     * 1000000 and seconds = 3600, triggers from 4600000 to 4604999 are accepted.
     */
    private static void assertAlarmIn(long before, int seconds) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Each alarm replaces the previous one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The long literal makes the product a long before it is added to before.
        long expected = before + seconds * 1000L;
        assertTrue("alarm at " + alarm.getTriggerAtMs() + ", expected about " + expected,
                alarm.getTriggerAtMs() >= expected && alarm.getTriggerAtMs() < expected + 5000);
        assertEquals(ServiceAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Keeps the order of the broadcasts and returns an empty list when none match, so a caller's
     * get(0) then throws and fails the test.
     */
    private static List<Intent> find(List<Intent> intents, String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}

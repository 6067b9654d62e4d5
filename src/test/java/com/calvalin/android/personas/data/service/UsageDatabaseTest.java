/*
 * Checks DataUsageProcessor's refresh against a local stub usage web service, along with the
 * periods, summaries, daily usage and messages it leaves in PersonasDatabaseOpenHelper, and how
 * PeriodInfo reads and merges them. Other tests go lower: RestMethod on an error status and on a
 * body that is not JSON, DatabaseOpenHelper storing byte and char fields, DateHelper under
 * concurrent use, and GSonHelper's date conversion across time zones. MetaProcessor's refresh
 * record limits how often the processor asks the service. refreshedTwoHoursAgo backdates that
 * record so a second refresh in the same test can fetch again.
 */
package com.calvalin.android.personas.data.service;

import static com.calvalin.android.personas.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.calvalin.android.personas.AppTestSupport;
import com.calvalin.android.personas.data.Constants;
import com.calvalin.android.personas.data.model.DataObject;
import com.calvalin.android.personas.data.rest.RestMethod;
import com.calvalin.android.personas.data.rest.RestMethodResult;
import com.calvalin.android.personas.data.utils.DatabaseOpenHelper;
import com.calvalin.android.personas.data.utils.DateHelper;
import com.calvalin.android.personas.data.utils.GSonHelper;
import com.calvalin.android.personas.model.DataUsageFlexLevelDetails;
import com.calvalin.android.personas.model.DataUsageSummary;
import com.calvalin.android.personas.model.Message;
import com.calvalin.android.personas.model.Period;
import com.calvalin.android.personas.model.PeriodInfo;
import com.calvalin.android.personas.model.RefreshInformation;
import com.calvalin.android.personas.rest.model.WirelessInternetDataUsage;
import com.calvalin.android.personas.util.PersonasUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.usage.UsageWebService;

/**
 * DataUsageProcessor stores the usage the web service gives, and PeriodInfo merges it.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageDatabaseTest {

    /**
     * 2^30 bytes; the expected quantities below are written as multiples of it.
     */
    private static final long GIB = 1073741824L;

    private UsageWebService usageWebService;
    /**
     * A new processor for each test; it reads and writes the same singleton database that the test
     * holds below.
     */
    private DataUsageProcessor processor;
    private PersonasDatabaseOpenHelper database;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcessState();
        usageWebService = UsageWebService.startForApp();
        processor = new DataUsageProcessor(app());
        // resetProcessState cleared the singleton just before, so this opens a fresh helper for
        // this test.
        database = PersonasDatabaseOpenHelper.getInstance(app());
    }

    @After
    public void tearDown() {
        usageWebService.stop();
    }

    @Test
    public void firstRefreshStoresTheCurrentAndPreviousPeriods() {
        AppTestSupport.insertSim(AppTestSupport.IMSI_HALF_USED);

        // 200 is the processor's success code; without a readable IMSI it returns -1, as
        // withoutImsiNothingIsFetched shows.
        assertEquals(200, processor.getConsommation());

        // Index n maps to period order -n: 0 is the current period, 1 the one before, and 2 the
        // one before that.
        PeriodInfo current = processor.getPeriodInfo(0);
        PeriodInfo previous = processor.getPeriodInfo(1);
        assertEquals(0, current.getPeriod().getPeriodOrder());
        assertEquals(-1, previous.getPeriod().getPeriodOrder());
        assertEquals(-2, processor.getPeriodInfo(2).getPeriod().getPeriodOrder());
        assertEquals(1, current.getPeriod().getStartDate().getDate());
        // The previous period ends before the current one starts.
        assertTrue(previous.getPeriod().getEndDate().getFullDate().before(current.getPeriod().getStartDate().getFullDate()));

        DataUsageSummary summary = current.getCurrentDataUsageSummary();
        assertEquals(Long.valueOf(5 * GIB), summary.getIncludedQtyBytes());
        // 1 GiB plus 0.5 GiB plus 1 GiB gives 2.5 GiB used.
        assertEquals(Long.valueOf(GIB + GIB / 2 + GIB), summary.getUsedQtyBytes());
        // Both of today's records merge into one day.
        assertEquals(1, current.getDailyUsageMerged().size());
        assertEquals(GIB + GIB / 2 + GIB, current.getDailyUsageMerged().get(0).getUsedQtyBytes());
        assertEquals(AppTestSupport.IMSI_HALF_USED, current.getLastRefresh().getImsi());
        // A known IMSI leaves no message behind.
        assertTrue(processor.getMessages().isEmpty());
    }

    @Test
    public void aSecondRefreshWithinTheHourIsRefusedWithoutAsking() {
        AppTestSupport.insertSim(AppTestSupport.IMSI_HALF_USED);
        processor.getConsommation();
        // With the stub gone, any request to the service would fail.
        usageWebService.stop();

        // The IMSI was refreshed moments ago, so the refresh record refuses a new fetch for it.
        assertFalse(new MetaProcessor(app()).canRefresh(AppTestSupport.IMSI_HALF_USED));
        // The service is gone: only a refresh that asks nothing can succeed.
        assertEquals(200, processor.getConsommation());
        // The limit is kept per IMSI: one with no record may still refresh.
        assertTrue(new MetaProcessor(app()).canRefresh("302720999999999"));
    }

    @Test
    public void aLaterRefreshOfTheSamePeriodReplacesOnlyTheCurrentOne() {
        AppTestSupport.insertSim(AppTestSupport.IMSI_HALF_USED);
        processor.getConsommation();
        // Row ids are kept so the test can tell a kept period from a replaced one after the second
        // refresh.
        int previousId = processor.getPeriodByOrder(1).getId();
        int currentId = processor.getPeriodByOrder(0).getId();
        // Moves the last refresh out of the one-hour window so the next call really fetches.
        refreshedTwoHoursAgo();

        assertEquals(200, processor.getConsommation());

        // The previous period keeps its row while the current one gets a new row; only one
        // original summary remains, so the old current data was replaced, not added to.
        assertEquals(previousId, processor.getPeriodByOrder(1).getId());
        assertNotEquals(currentId, processor.getPeriodByOrder(0).getId());
        assertEquals(1, processor.getPeriodInfo(0).getDataUsageSummariesOriginal().size());
    }

    @Test
    public void aChangedPeriodFetchesThePreviousOneAgain() {
        AppTestSupport.insertSim(AppTestSupport.IMSI_HALF_USED);
        processor.getConsommation();
        // Moving the stored current start by a day makes it differ from what the service returns,
        // so the next refresh sees a changed period.
        Period stored = processor.getCurrentPeriod();
        stored.getStartDate().setDate(stored.getStartDate().getDate() + 1);
        database.save(Period.class, stored);
        int previousId = processor.getPeriodByOrder(1).getId();
        refreshedTwoHoursAgo();

        assertEquals(200, processor.getConsommation());

        // The previous period is fetched again under a new id, the current start is back to the
        // service's value, and the count stays at three, so the old rows were replaced.
        assertNotEquals(previousId, processor.getPeriodByOrder(1).getId());
        assertEquals(1, processor.getCurrentPeriod().getStartDate().getDate());
        assertEquals(3, database.getList(Period.class).size());
    }

    @Test
    public void anErrorMessageBlocksTheUpdateButIsStored() {
        // For this IMSI the stub answers with an error message instead of usage, and the call
        // itself still counts as a success.
        AppTestSupport.insertSim("302720999999999");

        assertEquals(200, processor.getConsommation());

        // No period is stored, but the message is, with its code and severity.
        assertNull(processor.getCurrentPeriod());
        List<Message> messages = processor.getMessages();
        assertFalse(messages.isEmpty());
        assertEquals(com.calvalin.android.personas.util.Constants.ErrorCode.INVALID_IMSI, messages.get(0).getCode());
        assertEquals("error", messages.get(0).getSeverity());

        // An unknown IMSI closes the screen that asked.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The call returns true when there is an error to report; for a stored INVALID_IMSI
        // message it also finishes the activity.
        assertTrue(PersonasUtils.manageConsommationErrors(1L, 200, activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consommationErrorsAreReportedForAFailedCallOrStoredMessages() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A fresh database holds no message, so status 200 reports nothing; a FAIL status reports
        // an error but does not close the screen.
        assertFalse(PersonasUtils.manageConsommationErrors(2L, 200, activity));
        assertTrue(PersonasUtils.manageConsommationErrors(3L, Constants.StatusCode.FAIL, activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutImsiNothingIsFetched() {
        // Without insertSim no IMSI can be read, so the processor returns -1 and stores nothing.
        assertEquals(-1, processor.getConsommation());
        assertNull(processor.getCurrentPeriod());
    }

    @Test
    public void roamingAndPayPerUseMergeIntoTheFlexBundle() {
        // This IMSI's stub data has four summaries for the current period: a flex bundle, pay per
        // use, and roaming usage with its charge.
        AppTestSupport.insertSim(AppTestSupport.IMSI_FLEX_ROAMING);
        processor.getConsommation();

        PeriodInfo info = processor.getPeriodInfo(0);

        assertEquals(4, info.getDataUsageSummariesOriginal().size());
        // Roaming goes to the first roaming summary, its charge to the last non-roaming one (pay
        // per use), and pay per use right after the flex bundle is folded into it.
        assertEquals(1, info.getDataUsageSummariesMerged().size());
        DataUsageSummary flex = info.getDataUsageSummariesMerged().get(0);
        assertEquals(PeriodInfo.DataGroupBundle.FLEXI, PeriodInfo.DataGroupBundle.getDataGroupBundle(flex));
        // Worked numbers: 1.5 GiB plus 100 MiB gives 1715470336 bytes and a charge of 35 + 5 + 10
        // + 2.5 = 52.5. The total adds the roaming 50 MiB and 10 MiB, giving 1778384896 bytes.
        assertEquals(Long.valueOf(1610612736L + 104857600L), flex.getUsedQtyBytes());
        assertEquals(35.0f + 5.0f + 10.0f + 2.5f, flex.getChargedAmount(), 0.001f);
        assertEquals(1610612736L + 104857600L + 52428800L + 10485760L, info.getTotalUsedQtyBytes());

        // Daily usage is split in two: the non-roaming days hold only the flex bytes, and the
        // roaming days hold the 60 MiB.
        assertEquals(1, info.getDailyUsageMerged().size());
        assertEquals(1610612736L + 104857600L, info.getDailyUsageMerged().get(0).getUsedQtyBytes());
        assertEquals(1, info.getDailyUsageRoamingMerged().size());
        assertEquals(52428800L + 10485760L, info.getDailyUsageRoamingMerged().get(0).getUsedQtyBytes());

        // 1.6 GiB used of levels 1, 2 and 4 GiB: the second level, with 0.6 GiB used of it.
        DataUsageFlexLevelDetails level = info.getCurrentFlexLevel(flex);
        assertEquals(2 * GIB, level.getLevelQtyBytes());
        assertEquals(1, info.getFlexLevelsBefore(flex, level).size());
        // The bytes used within the current level are the total less the levels before it:
        // 1715470336 minus 1073741824 gives 641728512.
        assertEquals(1610612736L + 104857600L - GIB, info.getFlexLevelUsedQtyBytes(flex, level));
        assertEquals(4 * GIB, info.getCurrentNextFlexLevel(flex).getLevelQtyBytes());
        assertFalse(info.isOverbundle(flex));
    }

    @Test
    public void restMethodFailsOnAnErrorStatusOrABodyThatIsNotJson() throws Exception {
        // Replacing .json with .xml gives a path the stub does not serve. The format takes the
        // IMSI and three more values, and the result is FAIL with no resource.
        String notFound = usageWebService.uriFormat().replace(".json", ".xml");
        RestMethodResult<WirelessInternetDataUsage> missing = new RestMethod<WirelessInternetDataUsage>(
                URI.create(String.format(notFound, AppTestSupport.IMSI_HALF_USED, "0", "1", "1"))).execute(WirelessInternetDataUsage.class);
        assertEquals(Constants.StatusCode.FAIL, missing.getStatusCode());
        assertNull(missing.getResource());

        // Port 0 takes a free loopback port. The server answers 200 with HTML, to show that a
        // success status whose body is not JSON still fails.
        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            // Headers are sent with the exact body length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        html.start();
        try {
            RestMethodResult<WirelessInternetDataUsage> garbled = new RestMethod<WirelessInternetDataUsage>(
                    URI.create("http://" + html.getAddress().getHostString() + ":" + html.getAddress().getPort() + "/usage.json")).execute(WirelessInternetDataUsage.class);
            assertEquals(Constants.StatusCode.FAIL, garbled.getStatusCode());
            assertNull(garbled.getResource());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            html.stop(0);
        }
    }

    @Test
    public void badPeriodOrCountAnswersWithAMessage() {
        String format = usageWebService.uriFormat();
        // These two argument sets make the stub answer with a message instead of an HTTP error, so
        // each resource is present and carries the error code.
        RestMethodResult<WirelessInternetDataUsage> badPeriod = new RestMethod<WirelessInternetDataUsage>(
                URI.create(String.format(format, AppTestSupport.IMSI_HALF_USED, "1", "1", "0"))).execute(WirelessInternetDataUsage.class);
        RestMethodResult<WirelessInternetDataUsage> badCount = new RestMethod<WirelessInternetDataUsage>(
                URI.create(String.format(format, AppTestSupport.IMSI_HALF_USED, "0", "0", "0"))).execute(WirelessInternetDataUsage.class);

        assertEquals(com.calvalin.android.personas.util.Constants.ErrorCode.INVALID_PERIOD, badPeriod.getResource().getMessages().get(0).getCode());
        assertTrue(badPeriod.getResource().getPeriods().isEmpty());
        assertEquals(com.calvalin.android.personas.util.Constants.ErrorCode.INVALID_COUNT, badCount.getResource().getMessages().get(0).getCode());
    }

    @Test
    public void storedByteAndCharFieldsReadBack() {
        // A separate database file, version 1, whose only table class is SmallFields, so the app's
        // own database is left alone.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(app(), "smallFields.db", 1) {
            @Override
            protected List<Class<? extends DataObject>> getClasses() {
                return Collections.singletonList(SmallFields.class);
            }
        };
        SmallFields stored = new SmallFields();
        stored.level = 7;
        stored.grade = 'B';
        helper.save(SmallFields.class, stored);

        // A null selection reads back the first row.
        SmallFields read = helper.getFirst(SmallFields.class, null);

        assertEquals(7, read.level);
        assertEquals('B', read.grade);
    }

    @Test
    public void datesKeepTheirValueWhenSeveralThreadsStoreAndReadThemAtOnce() throws Exception {
        // Four threads each round-trip 2000 dates through formatDate and parseDate at the same
        // time. Their start times are a day apart (86400000 ms) and step 61 seconds, so the
        // seconds vary. Any null or changed value counts as wrong.
        ExecutorService threads = Executors.newFixedThreadPool(4);
        AtomicInteger wrong = new AtomicInteger();
        List<Future<?>> runs = new ArrayList<>();
        for (int thread = 0; thread < 4; thread++) {
            final long start = 1600000000000L + thread * 86400000L;
            runs.add(threads.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    Date date = new Date(start + i * 61000L);
                    Date read = DateHelper.parseDate(DateHelper.formatDate(date));
                    if (read == null || read.getTime() != date.getTime()) {
                        wrong.incrementAndGet();
                    }
                }
            }));
        }
        // get rethrows any exception from a worker, which fails the test.
        for (Future<?> run : runs) {
            run.get();
        }
        threads.shutdown();

        assertEquals(0, wrong.get());
    }

    @Test
    public void aReceivedDateShowsTheSendersClockWhateverTheOffsetsAndDaylightSaving() {
        // The default zone is process-wide, so it is saved and set back in finally to keep it from
        // leaking into other tests.
        TimeZone phoneZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
        try {
            // 2026-07-01 at noon in Montreal (UTC-4, an offset of 240 minutes) is 13:30 in
            // St. John's (UTC-2:30 in summer): the date is shifted to show noon on the phone.
            Date date = GSonHelper.getInstance().fromJson("{\"time\":1782921600000,\"timezoneOffset\":240}", Date.class);

            // The calendar uses the default zone set above, so the hour read is the one the phone
            // would show.
            Calendar shown = Calendar.getInstance();
            shown.setTime(date);
            assertEquals(12, shown.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, shown.get(Calendar.MINUTE));
        } finally {
            TimeZone.setDefault(phoneZone);
        }
    }

    /**
     * The table class for storedByteAndCharFieldsReadBack, with one byte field and one char field.
     */
    public static class SmallFields extends DataObject {
        private byte level;
        private char grade;

        public SmallFields() {
            super(0);
        }
    }

    /**
     * Backdates IMSI_HALF_USED's refresh record by two hours, outside the one-hour window that
     * aSecondRefreshWithinTheHourIsRefusedWithoutAsking shows, so the next getConsommation fetches
     * again. Both callers run it after a first refresh has written the record.
     */
    private void refreshedTwoHoursAgo() {
        RefreshInformation refresh = new MetaProcessor(app()).getRefreshInformation(AppTestSupport.IMSI_HALF_USED);
        Calendar twoHoursAgo = Calendar.getInstance();
        twoHoursAgo.add(Calendar.HOUR, -2);
        refresh.setRefreshDate(twoHoursAgo.getTime());
        database.save(RefreshInformation.class, refresh);
    }
}

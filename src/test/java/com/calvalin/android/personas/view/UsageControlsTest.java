/*
 * Drives the usage bar and circle views under Robolectric, feeding them usage-database data and a
 * web-service summary, then reads back their text, progress values, visibility and drawn arcs.
 * Each test starts from a reset process and a newly started usage web service, which is stopped
 * afterwards. currentPeriod inserts a SIM by IMSI and runs DataUsageProcessor to get the
 * PeriodInfo the bar is given. text and progress look up the bar's label and ProgressBar children.
 */
package com.calvalin.android.personas.view;

import static com.calvalin.android.personas.AppTestSupport.app;
import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvalin.android.personas.AppTestSupport;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.data.service.DataUsageProcessor;
import com.calvalin.android.personas.model.DataUsageSummary;
import com.calvalin.android.personas.model.PeriodInfo;
import com.calvalin.android.personas.util.ArcProgress;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import stubs.usage.UsageWebService;

/**
 * The usage bar and circle, fed from the usage database.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageControlsTest {

    /**
     * One gibibyte, 2^30 bytes, used to build the quantities of the web-service summary.
     */
    private static final long GIB = 1073741824L;

    private UsageWebService usageWebService;

    @Before
    public void setUp() throws Exception {
        // Process state is reset before the web service starts, so this test sees nothing left by
        // an earlier one.
        AppTestSupport.resetProcessState();
        usageWebService = UsageWebService.startForApp();
    }

    @After
    public void tearDown() {
        // Stopped after each test, since every setUp starts a new one.
        usageWebService.stop();
    }

    @Test
    public void barShowsThePercentageOfABlocPlan() {
        PeriodInfo period = currentPeriod(AppTestSupport.IMSI_HALF_USED);
        UsageProgressBar bar = new UsageProgressBar(app());

        bar.setPeriod(period, period.getCurrentDataUsageSummary());

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("50%", text(bar));
        // Below the warning threshold the tests expect the value in the primary progress and 0 in
        // the secondary; barWarnsPastTheThreshold expects the reverse.
        assertEquals(50, progress(bar).getProgress());
        assertEquals(0, progress(bar).getSecondaryProgress());
        assertEquals(View.GONE, bar.findViewById(R.id.levels_container).getVisibility());
    }

    @Test
    public void barShowsTheLevelsOfAFlexPlan() {
        PeriodInfo period = currentPeriod(AppTestSupport.IMSI_FLEX_ROAMING);
        UsageProgressBar bar = new UsageProgressBar(app());

        bar.setPeriod(period, period.getCurrentDataUsageSummary());

        assertEquals("1.60 GB", text(bar));
        LinearLayout levels = (LinearLayout) bar.findViewById(R.id.levels_container);
        assertEquals(View.VISIBLE, levels.getVisibility());
        assertEquals("1 GB", ((TextView) levels.getChildAt(0)).getText().toString());
        assertEquals("3 GB", ((TextView) levels.getChildAt(1)).getText().toString());
        assertEquals("7 GB", ((TextView) levels.getChildAt(2)).getText().toString());
        // The level in use stands out.
        assertEquals(Typeface.BOLD, ((TextView) levels.getChildAt(1)).getTypeface().getStyle());
        // Three levels and two separators between them.
        assertEquals(5, ((LinearLayout) bar.findViewById(R.id.level_indicators)).getChildCount());
        // One level of three done, and 0.6 GiB of the 2 GiB level: 33.3 + 33.3 * 0.3.
        assertEquals(43, progress(bar).getProgress());
    }

    @Test
    public void barWarnsPastTheThreshold() {
        PeriodInfo period = currentPeriod(AppTestSupport.IMSI_NINETY_PERCENT);
        UsageProgressBar bar = new UsageProgressBar(app());

        bar.setPeriod(period, period.getCurrentDataUsageSummary());

        // At 90% the value is expected to move wholly to the secondary progress while the primary
        // drops to 0, the reverse of the half-used case.
        assertEquals(0, progress(bar).getProgress());
        assertEquals(90, progress(bar).getSecondaryProgress());
    }

    @Test
    public void barIsHiddenWithoutProgress() {
        PeriodInfo period = currentPeriod(AppTestSupport.IMSI_HALF_USED);
        UsageProgressBar bar = new UsageProgressBar(app());

        // No summary at all is expected to hide the bar.
        bar.setPeriod(period, null);
        assertEquals(View.GONE, bar.getVisibility());

        DataUsageSummary payPerUse = new DataUsageSummary(period.getCurrentDataUsageSummary());
        payPerUse.setIncludedQtyBytes(0L);
        // Made visible again first, so the GONE asserted below can only come from setPeriod hiding
        // a summary with nothing included, not from the earlier null call.
        bar.setVisibility(View.VISIBLE);
        bar.setPeriod(period, payPerUse);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void barShowsThePercentageOfAWebServiceSummary() {
        UsageProgressBar bar = new UsageProgressBar(app());

        // This overload takes the web service's own DataUsageSummary; with 5 GiB, 1 GiB and 4 GiB
        // passed, the expected 20% equals 1 GiB out of 5 GiB.
        bar.setPeriod(new com.calvalin.android.personas.rest.model.DataUsageSummary(1, "", "", 0, null,
                5 * GIB, GIB, 4 * GIB, null, new ArrayList<>(), new ArrayList<>()));

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("20%", text(bar));
    }

    @Test
    public void circleDrawsItsProgressOnTheArc() {
        UsageProgressCircle circle = new UsageProgressCircle(app(), true);
        circle.setCircleProgress(42);
        ArcProgress arc = circle.getArcProgress();
        // Laid out at 160 by 160 before drawing, so the arc has a size to draw into.
        arc.layout(0, 0, 160, 160);

        Canvas canvas = new Canvas();
        arc.draw(canvas);

        ShadowCanvas drawn = Shadow.extract(canvas);
        // Two arcs are expected: the full 270-degree track first, then the progress arc, whose
        // sweep at 42 is 270 * 0.42 = 113.4 degrees.
        assertEquals(2, drawn.getArcPaintHistoryCount());
        assertEquals(270f, drawn.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(270f * 0.42f, drawn.getDrawnArc(1).sweepAngle, 0.01f);
        assertEquals("42%", drawn.getDrawnTextEvent(0).text);
        // A circle built with false is expected to carry the progress_circle id on its arc.
        assertEquals(R.id.progress_circle, new UsageProgressCircle(app(), false).getArcProgress().getId());
    }

    private static PeriodInfo currentPeriod(String imsi) {
        // The SIM with this IMSI goes in first; the processor is then asked for the usage, and
        // only after that for the current period it worked out.
        AppTestSupport.insertSim(imsi);
        DataUsageProcessor processor = new DataUsageProcessor(app());
        processor.getConsommation();
        return processor.getCurrentPeriodInfo();
    }

    private static String text(UsageProgressBar bar) {
        // The bar's label and its ProgressBar are found under the platform ids text1 and progress
        // inside the bar's own views.
        return ((TextView) bar.findViewById(android.R.id.text1)).getText().toString();
    }

    private static ProgressBar progress(UsageProgressBar bar) {
        return (ProgressBar) bar.findViewById(android.R.id.progress);
    }
}

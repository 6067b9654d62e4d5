package com.calvalin.android.personas.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.model.DataUsageFlexLevelDetails;
import com.calvalin.android.personas.model.DataUsageSummary;
import com.calvalin.android.personas.model.PeriodInfo;
import com.calvalin.android.personas.util.PersonasUtils;
import com.calvalin.android.personas.util.PlatformUtils;

import java.util.List;

/**
 * Composite usage bar: a progress bar, a marker icon and a text label that follow the progress,
 * plus optional per-level labels and dotted separators for flex plans.
 */
public class UsageProgressBar extends RelativeLayout
{
    /*
     * Variables
     */
    private FrameLayout mProgressWidget;
    private ProgressBar mProgressBar;
    private ImageView mProgressIndicator;
    private TextView mProgressText;
    private LinearLayout mLevelsIndicators;
    private LinearLayout mLevelsContainer;

    private int mWarningThreshold = 75;
    private boolean mIsWarningEnabled = true;

    private int mProgress = 0;

    private boolean mIsLevelsEnabled = false;

    public enum TextAlign
    {
        Left, Center, Right
    }

    public UsageProgressBar(Context context)
    {
        super(context);

        initialize();
    }

    public UsageProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize();
    }

    public UsageProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initialize();
    }

    /**
     * Every constructor calls this, so the sub-view fields are set before any setter or layout
     * pass runs.
     */
    private void initialize()
    {
        // Inflate View
        inflate(getContext(), R.layout.usage_progress_bar, this);

        // Store each sub-view
        mProgressWidget = findViewById(android.R.id.widget_frame);
        mProgressBar = findViewById(android.R.id.progress);
        mProgressIndicator = findViewById(android.R.id.icon);
        mProgressText = findViewById(android.R.id.text1);
        mLevelsIndicators = findViewById(R.id.level_indicators);
        mLevelsContainer = findViewById(R.id.levels_container);

        // Initiate the secondary progress bar
        if (PlatformUtils.hasJellyBean())
        {
            // setBackground only exists from Jelly Bean on; older platforms need the deprecated
            // setBackgroundDrawable.
            mProgressWidget.setBackground(getResources().getDrawable(R.drawable.progress_horizontal_over_limit));
        }
        else
        {
            mProgressWidget.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_horizontal_over_limit));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // Handle indicator position
        if (mProgressIndicator != null && mProgressIndicator.getVisibility() != View.GONE)
        {
            // Calculate new left position
            int left = (int) (mProgressWidget.getWidth() * ((double) mProgress / mProgressBar.getMax())) - (mProgressIndicator.getWidth() / 2);

            // Left must be greater than or equal to the 0 (left most position)
            left = left <= 0 ? 0 : left;

            // Left must be stay under or equal to the progress bar's width
            if (left < 0)
            {
                left = 0;
            }
            else if (left + mProgressIndicator.getWidth() > mProgressWidget.getLeft() + mProgressWidget.getWidth())
            {
                // Pin the marker so its right edge meets the widget's right edge instead of
                // running past it.
                left = mProgressWidget.getLeft() + mProgressWidget.getWidth() - mProgressIndicator.getWidth();
            }

            // Place the indicator
            mProgressIndicator.layout(left, mProgressIndicator.getTop(), left + mProgressIndicator.getWidth(),
                    mProgressIndicator.getTop() + mProgressIndicator.getHeight());
        }

        // Handle text position
        if (mProgressText != null && mProgressText.getVisibility() != View.GONE)
        {
            // Calculate new left position
            int left = mProgressIndicator.getLeft() + (mProgressIndicator.getWidth() / 2) - (mProgressText.getWidth() / 2);

            // Left must be greater than or equal to 0 (left most position)
            left = left <= 0 ? 0 : left;

            // Left must stay under or equal to the progress bar's width
            if (left < 0)
            {
                left = 0;
            }
            else if (left + mProgressText.getWidth() > mProgressWidget.getLeft() + mProgressWidget.getWidth())
            {
                // The text reads the marker's left edge, so it must be placed after the marker
                // above; it is centred on the marker and clamped the same way.
                left = mProgressWidget.getLeft() + mProgressWidget.getWidth() - mProgressText.getWidth();
            }

            // Place the text
            mProgressText.layout(left, mProgressText.getTop(), left + mProgressText.getWidth(), mProgressText.getTop()
                    + mProgressText.getHeight());
        }
    }

    /**
     * Accepts 0 to the bar's max inclusive, otherwise throws IllegalArgumentException. setProgress
     * compares it against the integer percentage of the max.
     */
    private synchronized void setWarningThreshold(int warningThreshold)
    {
        if (warningThreshold < 0 || warningThreshold > mProgressBar.getMax())
        {
            throw new IllegalArgumentException("WarningThreshold must be between 0 and the max");
        }

        mWarningThreshold = warningThreshold;
    }

    /**
     * Labels and separators are shown or hidden together.
     */
    private void setLevelsEnabled(boolean enabledLevels)
    {
        mIsLevelsEnabled = enabledLevels;
        mLevelsContainer.setVisibility(enabledLevels ? View.VISIBLE : View.GONE);
        mLevelsIndicators.setVisibility(!mIsLevelsEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Max must be positive because setProgress and onLayout divide by it.
     */
    private synchronized void setMax(int max)
    {
        if (max <= 0)
        {
            throw new IllegalArgumentException("Max must be greater than 0");
        }

        mProgressBar.setMax(max);
    }

    /**
     * Negative values throw. Values above the max are clamped to the max. The bar is hidden only
     * when progress rises to the max, and shown again only when it falls below it from a higher
     * value. Both checks compare against the previous mProgress, which is why it is overwritten
     * only after them.
     */
    private synchronized void setProgress(int progress)
    {
        if (progress < 0)
        {
            throw new IllegalArgumentException("Progress must be greater than 0");
        }

        // Limit the progress to the max
        progress = progress > mProgressBar.getMax() ? mProgressBar.getMax() : progress;

        // We are over limit
        if (mIsWarningEnabled && (progress >= mProgressBar.getMax()))
        {
            // Hide the progress
            if (progress > mProgress)
            {
                mProgressBar.setVisibility(View.GONE);
            }

        }
        // We are not over limit
        else if (progress < mProgressBar.getMax())
        {
            // Show the progress
            if (progress < mProgress)
            {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        // Store progress
        mProgress = progress;

        // Show over the limit
        if (mIsWarningEnabled && ((progress * 100) / mProgressBar.getMax()) >= mWarningThreshold)
        {
            // At or past the warning threshold, the value is drawn as secondary progress instead.
            // Integer percentage: with max 1000 and threshold 75, 750 gives 75 and warns, while
            // 749 gives 74 and does not.
            mProgressBar.setProgress(0);
            mProgressBar.setSecondaryProgress(progress);
        }
        // Show in the limit
        else
        {
            // Below the threshold, the secondary progress is cleared so only one of the two ever
            // shows.
            mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(0);
        }

        // This is to redraw the progress indicator & text
        requestLayout();
    }

    private void setText(String text)
    {
        mProgressText.setText(text);
    }

    /**
     * levels must not be null. An empty list clears both rows and adds nothing. currentLevel is
     * matched by reference, so it must be an instance taken from levels.
     */
    public void setLevels(List<DataUsageFlexLevelDetails> levels, DataUsageFlexLevelDetails currentLevel)
    {
        // Initialize variables
        int count = levels.size();
        // Labels are cumulative. Levels of 1, 2 and 3 GB are labelled 1, 3 and 6 GB, each marking
        // where its level ends.
        long total = 0;

        // Clear the levels container
        mLevelsContainer.removeAllViews();

        // Add the labels
        for (int i = 0; i < count; i++)
        {
            // Initialize the text view
            TextView label = new TextView(getContext());

            // Center the text
            label.setGravity(Gravity.CENTER);

            // Styling
            label.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            // Set the text style
            if (levels.get(i) == currentLevel)
            {
                label.setTextColor(getResources().getColor(android.R.color.white));
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontsize_xsmall));
                label.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                label.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontsize_fineprint));
                label.setTypeface(null, Typeface.NORMAL);
            }

            // Add the amount of this flex level to the total
            total += levels.get(i).getLevelQtyBytes();

            // Set the label's text
            label.setText(PersonasUtils.formatUsage(getContext(), total, PersonasUtils.UsageFormatPrecision.NO_DECIMAL));

            // Add the label
            mLevelsContainer.addView(label);
        }

        // Clear the level indicators
        mLevelsIndicators.removeAllViews();

        // Add the indicators
        for (int i = 0; i < count; i++)
        {
            // Add a weighted view on the left
            View left = new View(getContext());
            // Every level gets weight 1, so all levels take equal width whatever their byte size.
            // setProgress(PeriodInfo, DataUsageSummary) relies on this.
            left.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            // Add a simple view (no special styling)
            mLevelsIndicators.addView(left);

            // The last level must not display the right separator
            if (i < count - 1)
            {
                // Add a separator view on the right
                View separator = new View(getContext());

                // Check if we need to widen the divider (selected)
                boolean wider = levels.get(i) == currentLevel || levels.get(i+1) == currentLevel;

                // Set the proper size
                separator.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, wider ? 2 : 1, getResources().getDisplayMetrics()), LinearLayout.LayoutParams.MATCH_PARENT));

                // Set the proper background
                if (PlatformUtils.hasJellyBean())
                {
                    separator.setBackground(getResources().getDrawable(R.drawable.vertical_dotted_seperator));
                }
                else
                {
                    separator.setBackgroundDrawable(getResources().getDrawable(R.drawable.vertical_dotted_seperator));
                }

                // Add the separator
                mLevelsIndicators.addView(separator);
            }
        }
    }

    /**
     * The view is hidden unless both arguments are non-null and the period reports progress.
     * Levels are enabled before they are filled, and the view is shown only after text and
     * progress are set.
     */
    public void setPeriod(PeriodInfo period, DataUsageSummary dataUsageSummary)
    {
        // We have something to display
        if (period != null && dataUsageSummary != null && period.hasProgress(dataUsageSummary))
        {
            // This is dealing with a Flex plan
            if (PeriodInfo.DataGroupBundle.getDataGroupBundle(dataUsageSummary) == PeriodInfo.DataGroupBundle.FLEXI)
            {
                // Enabled flex level display
                setLevelsEnabled(true);

                // Start by gathering flex level details
                List<DataUsageFlexLevelDetails> levels = period.getFlexLevelDetailsByDataUsageSummary(dataUsageSummary);

                // Display the levels
                setLevels(levels, period.getCurrentFlexLevel(dataUsageSummary));

                // Set the used text
                setText(PersonasUtils.formatUsage(getContext(), dataUsageSummary.getUsedQtyBytes()));
            }
            else
            {
                // Disable flex level display
                setLevelsEnabled(false);

                // We'll have to display the percentage used
                setText(PersonasUtils.formatPercentage(getContext(), dataUsageSummary.getUsedQtyBytes(), dataUsageSummary.getIncludedQtyBytes()));
            }

            // Display the proper progress
            setProgress(period, dataUsageSummary);

            // Display the period
            setVisibility(View.VISIBLE);
        }
        // We don't have anything to display
        else
        {
            setVisibility(View.GONE);
        }
    }

    /**
     * Overload for the REST summary. It always ends visible. Flex plans show used bytes as text
     * and the percentage as progress. Other plans show only the percentage text.
     */
    public void setPeriod(com.calvalin.android.personas.rest.model.DataUsageSummary result)
    {
        // This is dealing with a Flex plan
        if (PeriodInfo.DataGroupBundle.getDataGroupBundle(result) == PeriodInfo.DataGroupBundle.FLEXI)
        {
            // Enabled flex level display
            setLevelsEnabled(true);

            // The summary's own levels replace the ones shown before; no level is taken as current.
            List<DataUsageFlexLevelDetails> levels = DataUsageFlexLevelDetails.newInstance(0, 0, result.getFlexLevelDetails());
            setLevels(levels, null);

            // Set the progress and the used text
            setProgress(PersonasUtils.getPercentage(result.getUsedQtyBytes(), result.getIncludedQtyBytes()));
            setText(PersonasUtils.formatUsage(getContext(), result.getUsedQtyBytes()));
        }
        else
        {
            // Disable flex level display
            setLevelsEnabled(false);

            // We'll have to display the percentage used
            setText(PersonasUtils.formatPercentage(getContext(), result.getUsedQtyBytes(), result.getIncludedQtyBytes()));
        }

        setVisibility(View.VISIBLE);
    }

    /**
     * Flex plans split the bar into equal shares, one per level. Completed levels fill whole
     * shares and the current level fills its share by bytes used. Example: 4 levels, 2 before the
     * current one, 512 MB used of a 1024 MB level gives 50 + 25 * 0.5 = 62.5, stored as 62. The
     * current level must be non-null because its byte quantity is read.
     */
    private synchronized void setProgress(PeriodInfo period, DataUsageSummary result)
    {
        // Calculate progress
        if (PeriodInfo.DataGroupBundle.getDataGroupBundle(result) == PeriodInfo.DataGroupBundle.FLEXI)
        {
            // We'll first need the total of all levels before and not the current level
            int levelsBefore = period.getFlexLevelsBefore(result, period.getCurrentFlexLevel(result)).size();

            // Get the total number of levels
            int levelsTotal = period.getFlexLevelDetailsByDataUsageSummary(result).size();

            // Get the current level
            DataUsageFlexLevelDetails currentLevel = period.getCurrentFlexLevel(result);

            // Calculate levels progress
            double levelsProgress = (levelsBefore * 100) / (double) levelsTotal;

            // Calculate the progress of the current level based on its quantity of bytes
            double progressInLevel = ((100d / levelsTotal) * period.getFlexLevelUsedQtyBytes(result, currentLevel)) / currentLevel.getLevelQtyBytes();

            // Display the levels progress + level progress
            setProgress((int) (levelsProgress + progressInLevel));
        }
        else
        {
            // Display the progress
            setProgress(PersonasUtils.getPercentage(result.getUsedQtyBytes(), result.getIncludedQtyBytes()));
        }
    }
}

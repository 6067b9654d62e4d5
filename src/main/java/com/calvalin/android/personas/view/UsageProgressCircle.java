/*
 * Hosts a single ArcProgress inside a RelativeLayout, inflating either a large or a small layout
 * and keeping a reference to its progress_circle child. The layout choice is fixed once in
 * initialize, from a flag that only the context-and-boolean constructor can set. Callers then
 * drive it through setCircleProgress or work on the ArcProgress directly through getArcProgress.
 */
package com.calvalin.android.personas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.util.ArcProgress;

public class UsageProgressCircle extends RelativeLayout
{
    public enum TextAlign
    {
        Left, Center, Right
    }

    /*
     * Variables
     */
    private ArcProgress mProgressBar;

    private int mWarningThreshold = 75;
    private boolean mIsWarningEnabled = true;

    private int mProgress = 0;

    private boolean mIsLevelsEnabled = false;

    private boolean isProgressBarBig = false;

    public UsageProgressCircle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public UsageProgressCircle(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    public UsageProgressCircle(Context context, boolean big)
    {
        super(context);
        // The flag must be assigned before initialize runs, because initialize reads it to pick
        // the layout; the field initializer has already run after super, so this assignment wins.
        isProgressBarBig = big;
        initialize();
    }

    /**
     * This method is used to initiate all the necessary variables
     */
    private void initialize()
    {
        // False selects the small widget layout, so both XML constructors always inflate the small
        // variant.
        if (!isProgressBarBig)
        {
            // Inflate View
            inflate(getContext(), R.layout.usage_progress_circle_small_widget, this);

        }
        else
        {
            // Inflate View
            inflate(getContext(), R.layout.usage_progress_circle, this);
        }
        // Store each sub-view
        mProgressBar = findViewById(R.id.progress_circle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * This method is used to set progress of the circle progress bar
     *
     * @param progress integer percentage of the progress
     */
    public void setCircleProgress(int progress)
    {
        // The value goes to ArcProgress unchanged, with no range check in this class.
        mProgressBar.setProgress(progress);
    }

    public ArcProgress getArcProgress()
    {
        return mProgressBar;
    }

    public void setProgressText(String text)
    {

    }
}

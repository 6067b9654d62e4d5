/*
 * Draws a circular gauge: a grey 270-degree track with an accent arc over it that sweeps the
 * progress share of 270 degrees, and the raw progress with a percent sign in the centre. Sizes
 * come from the smaller side of the view on each draw, and setProgress triggers a redraw.
 */
package com.calvalin.android.personas.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calvalin.android.personas.R;

/**
 * A 270° arc whose filled part follows a percentage, with that percentage written in its centre.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;
    /**
     * On Android's clockwise scale from three o'clock, 135° is lower left, so the 270° sweep ends
     * at 45°, lower right, and the gap sits at the bottom.
     */
    private static final float START_ANGLE = 135f;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private int mProgress = 0;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.text));
    }

    /**
     * @param progress percentage shown, kept within 0 to 100 for the arc
     */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        mArcPaint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the stroke inside the square: for a 200 px view the
        // stroke is 20 and the oval runs from 10 to 190.
        mArcBounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);

        mArcPaint.setColor(ContextCompat.getColor(getContext(), R.color.gray_track));
        canvas.drawArc(mArcBounds, START_ANGLE, ARC_ANGLE, false, mArcPaint);

        mArcPaint.setColor(ContextCompat.getColor(getContext(), R.color.calvalinAccent));
        // Only the sweep is clamped to 0–100: 50 gives 135°, and 150 gives 270° while the text
        // still reads 150%.
        canvas.drawArc(mArcBounds, START_ANGLE, ARC_ANGLE * Math.max(0, Math.min(mProgress, 100)) / 100f, false, mArcPaint);

        mTextPaint.setTextSize(size / 4f);
        canvas.drawText(mProgress + "%", size / 2, size / 2 + mTextPaint.getTextSize() / 3, mTextPaint);
    }
}

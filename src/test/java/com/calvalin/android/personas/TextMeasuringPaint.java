package com.calvalin.android.personas;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric's legacy Paint has no font metrics, so text bitmaps sized from them come out empty:
 * this one gives a line height from the text size, and keeps the text measured for each bitmap so
 * that a test can read what a widget shows. Every test uses it (robolectric.properties), as a shadow
 * set for one test class only would clash with the Paints made under another.
 */
@Implements(Paint.class)
public class TextMeasuringPaint extends ShadowPaint {

    public static final List<String> MEASURED = new ArrayList<>();

    @RealObject
    private Paint realPaint;

    @Implementation
    protected float ascent() {
        return -0.8f * realPaint.getTextSize();
    }

    @Implementation
    protected float descent() {
        return 0.2f * realPaint.getTextSize();
    }

    @Override
    @Implementation
    protected float measureText(String text) {
        MEASURED.add(text);
        return super.measureText(text);
    }
}

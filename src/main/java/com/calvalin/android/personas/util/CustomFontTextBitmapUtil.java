package com.calvalin.android.personas.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class CustomFontTextBitmapUtil {

    /**
     * textColor goes straight to setColor, so it is an ARGB color value, not a resource id. Returns
     * null for empty text.
     */
    public static Bitmap getCustomFontTextBitmap( String text, Typeface customFontTypeface, float textSizePx, int textColor) {
        TextPaint textPaint = getTextPaint(customFontTypeface, textSizePx, textColor);
        // split drops trailing empty strings, so "a\n\n" gives one line.
        String[] multiLineText = text.split("\n");
        int width = getBitmapWidth(multiLineText, textPaint);
        int height = getBitmapHeight(multiLineText, textPaint);

        if (width  == 0 || height  == 0) {
            return null;
        }

        Bitmap customFontTextBitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(customFontTextBitmap);
        // This is the full line height, ascent plus descent.
        float lineHeight = (textPaint.descent() - textPaint.ascent());
        // The first baseline sits at 0.8 of a line. With ascent -20 and descent 5, the line is 25
        // and the baseline is 20.
        float yOffset = lineHeight * 0.8f;
        drawMultiLineText(multiLineText, 0, yOffset, lineHeight, canvas, textPaint);
        return customFontTextBitmap;
    }

    /**
     * Get a bitmap of a text using a custom font with a text size specified in pixels.
     * @param text The text.
     * @param customFontTypeface The custom font typeface.
     * @param textSizePx The text size in pixel.
     * @param textColor The text color.
     * @return The bitmap of the text.
     */
    public static Bitmap getCustomFontTextBitmapByTextSizePixels(String text, Typeface customFontTypeface, float textSizePx, int textColor) {
        TextPaint textPaint = getTextPaint(customFontTypeface, textSizePx, textColor);
        String[] multiLineText = text.split("\n");

        if (textSizePx == 0) {
            return null;
        }

        // The bitmap is a square of side textSizePx, whatever the text length, and the fraction is
        // cut off: 24.7 gives 24.
        Bitmap customFontTextBitmap = Bitmap.createBitmap((int) textSizePx, (int) textSizePx, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(customFontTextBitmap);
        float lineHeight = (textPaint.descent() - textPaint.ascent());
        // The first baseline leaves the font's descent below it, so descenders stay inside.
        float yOffset = textSizePx - textPaint.descent();
        drawMultiLineText(multiLineText, 0, yOffset, lineHeight, canvas, textPaint);
        return customFontTextBitmap;
    }


    public static Bitmap getCustomFontTextBitmapWithoutFontPadding( String text, Typeface customFontTypeface, float textSizePx, int textColor) {
        TextPaint textPaint = getTextPaint(customFontTypeface, textSizePx, textColor);
        String[] multiLineText = text.split("\n");
        int width = getBitmapWidth(multiLineText, textPaint);
        int height = getBitmapHeightWithoutFontPadding(multiLineText, textSizePx);

        if (width  == 0 || height  == 0) {
            return null;
        }

        Bitmap customFontTextBitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(customFontTextBitmap);
        // The baseline sits at 0.65 of the text size, with no font metrics used. Each next line
        // starts 0.7 of the text size plus the 20% gap lower, as getBitmapHeightWithoutFontPadding
        // counts.
        float yOffset = textSizePx * 0.65f;
        drawMultiLineText(multiLineText, 0, yOffset, textSizePx * 0.7f * 1.2f, canvas, textPaint);
        return customFontTextBitmap;
    }

    private static TextPaint getTextPaint(Typeface customFontTypeface, float textSizePx, int textColor) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(customFontTypeface);
        textPaint.setTextSize(textSizePx);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);
        return textPaint;
    }
    static int getBitmapHeight(String[] multiLineText, TextPaint textPaint) {
        float lineHeight = -textPaint.ascent() + textPaint.descent();
        // Lines plus a 20% gap between lines. Three lines of 25 give 75 + 10 = 85.
        return (int) (lineHeight * multiLineText.length + lineHeight * 0.2f * (multiLineText.length - 1));
    }

    static int getBitmapHeightWithoutFontPadding(String[] multiLineText, float textSizePx) {
        // Each line is taken as 0.7 of the text size, ignoring the font's ascent and descent.
        float lineHeight = textSizePx * 0.7f;
        return (int) (lineHeight * multiLineText.length + lineHeight * 0.2f * (multiLineText.length - 1));
    }

    static int getBitmapWidth(String[] multiLineText, TextPaint textPaint) {
        float widest = 0;
        for(String line : multiLineText) {
            // Every line is measured, since a shorter line may be the wider one.
            widest = Math.max(widest, textPaint.measureText(line));
        }
        return (int) widest;
    }

    static void drawMultiLineText(String[] multiLineText, float x, float y, float lineHeight, Canvas canvas, TextPaint paint) {
        for(String text : multiLineText) {
            canvas.drawText(text, x, y, paint);
            // Each next line starts one line height lower.
            y += lineHeight;
        }
    }
}

/*
 * Extends the shared usage widget for the 4.1 size with a last-updated label, the date and time of
 * the last data update, and the device's phone number. The extra elements are drawn inside
 * updateWidgetUi after the base elements, so they appear only in the OK state, where
 * READ_PHONE_STATE has been checked. The last update date is read as a string from shared
 * preferences, parsed and reformatted for display. The remaining overrides supply this size's
 * layout, class name and text sizes.
 */
package com.calvalin.android.personas.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.calvalin.android.personas.EspaceClientApp;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.util.CustomFontTextBitmapUtil;
import com.calvalin.android.personas.util.FontCacheUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Widget Provider class handling the 4.1 size widget
 */

public class MyWidgetProvider_4_1 extends BaseWidgetProvider {

    @Override
    public void updateWidgetUi(RemoteViews view) {
        // The base elements are drawn first; the four additions only fill further ImageViews of
        // the 4.1 layout.
        super.updateWidgetUi(view);
        updateLastUpdatedOnText(view);
        updateLastUpdatedOnDateText(view);
        updateEmptyLineToMatchSection3BottomSpacing(view);
        // getPhoneNumber returns an empty string when no number is available, so text is always
        // passed on.
        updatePhoneNumberText(view, getPhoneNumber());
    }

    private void updateLastUpdatedOnText(RemoteViews view) {
        Context context = getContext();
        Typeface typeface = FontCacheUtil.get("BlenderPro-Bold.otf", context);
        // The label is upper-cased here, while the spacer below renders the same string without
        // upper-casing.
        Bitmap lastUpdatedOnTextBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmap(context.getResources().getString(R.string.widget_last_updated_text).toUpperCase(),
                typeface, context.getResources().getDimension(R.dimen.last_updated_text_4_1_size), ContextCompat.getColor(context, R.color.calvalinWhiteItem));
        setBitmapUpdateInView(view, R.id.last_updated_text, lastUpdatedOnTextBitmap);
    }

    private void updateLastUpdatedOnDateText(RemoteViews view) {

        String lastUpdatedDate = EspaceClientApp.getInstance().getLastDataUpdateDateInSharedPrefs();

        // The date bitmap is set only when the stored string is non-empty, parses, and formats to
        // non-empty text; otherwise the ImageView keeps what it already shows.
        if(!TextUtils.isEmpty(lastUpdatedDate)) {
            Date date = getDateFromString(lastUpdatedDate);

            if(date != null) {
                String dateToDisplay = getDateStringToDisplay(date);
                if (!TextUtils.isEmpty(dateToDisplay)) {
                    Context context = getContext();
                    Typeface typeface = FontCacheUtil.get("BlenderPro-Medium.otf", context);
                    Bitmap lastUpdatedOnDateTextBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmap(dateToDisplay.toUpperCase(),
                            typeface, context.getResources().getDimension(R.dimen.last_updated_date_4_1_size), ContextCompat.getColor(context, R.color.calvalinWhiteItem));
                    setBitmapUpdateInView(view, R.id.last_updated_date_text, lastUpdatedOnDateTextBitmap);
                }
            }
        }
    }

    /**
     * Returns null when the string does not match the pattern; the exception is only printed, and
     * the caller skips drawing on null.
     */
    private Date getDateFromString(String lastDataUpdateDate) {

        //Thu Aug 11 14:24:11 EDT 2016, as Date.toString() writes it, always with US English names
        SimpleDateFormat dateFormatReceived = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);

        Date date = null;
        try {
            date = dateFormatReceived.parse(lastDataUpdateDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    private String getDateStringToDisplay(Date date) {

        String dateToDisplay = "";


        // These formats use the device's default locale, so month names follow the user's language
        // even though parsing uses US English.
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMMM yyyy");
        String dateString  = dayFormat.format(date);
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
        String timeString = hourFormat.format(date);
        // Joins day, full month name and year, then the localized joiner string, then the 24-hour
        // time.
        dateToDisplay = dateString + " " + getContext().getResources().getString(R.string.widget_widget_last_updated_at) + " " + timeString;

        return dateToDisplay;
    }

    private void updatePhoneNumberText(RemoteViews view, String phoneNumber) {
        Context context = getContext();
        Typeface typeface = FontCacheUtil.get("BlenderPro-Bold.otf", context);
        Bitmap phoneNumberTextBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmap(phoneNumber,
                typeface, context.getResources().getDimension(R.dimen.phone_number_text_4_1_size), ContextCompat.getColor(context, R.color.calvalinWhiteItem));
        setBitmapUpdateInView(view, R.id.phone_number_text, phoneNumberTextBitmap);
    }

    /**
     * Renders the last-updated label at the phone number size and then makes the view INVISIBLE,
     * which keeps its space in the layout so this section's bottom spacing lines up with the third
     * section.
     */
    private void updateEmptyLineToMatchSection3BottomSpacing(RemoteViews view) {
        Context context = getContext();
        Typeface typeface = FontCacheUtil.get("BlenderPro-Bold.otf", context);
        Bitmap emptyLineToMatchSection3BottomSpacingTextBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmap(context.getResources().getString(R.string.widget_last_updated_text),
                typeface, context.getResources().getDimension(R.dimen.phone_number_text_4_1_size), ContextCompat.getColor(context, R.color.calvalinWhiteItem));
        setBitmapUpdateInView(view, R.id.empty_line_to_match_section_3_bottom_spacing, emptyLineToMatchSection3BottomSpacingTextBitmap);
        view.setViewVisibility(R.id.empty_line_to_match_section_3_bottom_spacing, View.INVISIBLE);
    }

    @Override
    public String getWidgetClassName() {
        return MyWidgetProvider_4_1.class.getName();
    }

    @Override
    public float getDaysLeftOnCalendarTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.days_left_on_calendar_4_1_size);
    }

    @Override
    public String getDaysLeftText(Context context, int daysLeft) {
        // Shares the plural resource the 2.1 widget uses, with daysLeft as the quantity.
        return context.getResources().getQuantityString(R.plurals.widget_days_left_other_format, daysLeft);
    }

    @Override
    public float getDaysLeftTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.days_left_text_4_1_size);
    }

    @Override
    public float getPercentageUsedTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.percentage_text_4_1_size);
    }

    @Override
    public float getPercentageUsedSymbolTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.percentage_symbol_4_1_size);
    }

    @Override
    public float getDataUsedTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.data_used_text_4_1_size);
    }

    @Override
    public float getDataUsedSeparatorTextSize(Context context) {
        // The separator reuses the data cap dimension, as in the other sizes.
        return context.getResources().getDimension(R.dimen.data_cap_text_4_1_size);
    }

    @Override
    public float getDataCapTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.data_cap_text_4_1_size);
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.widget_layout_4_1;
    }

}

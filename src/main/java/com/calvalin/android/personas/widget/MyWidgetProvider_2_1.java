/*
 * Supplies BaseWidgetProvider with the 2.1 widget's layout, the class name used to find its
 * instances, and pixel text sizes read from dimension resources for each bitmap it renders. All
 * state checks and drawing are inherited unchanged.
 */
package com.calvalin.android.personas.widget;

import android.content.Context;

import com.calvalin.android.personas.R;

/**
 * Widget Provider class handling the 2.1 size widget
 */

public class MyWidgetProvider_2_1 extends BaseWidgetProvider {
    @Override
    public String getWidgetClassName() {
        return MyWidgetProvider_2_1.class.getName();
    }

    @Override
    public float getDaysLeftOnCalendarTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.days_left_on_calendar_2_1_size);
    }

    @Override
    public String getDaysLeftText(Context context, int daysLeft){
        // daysLeft is the plural quantity that picks the wording; no format arguments are passed.
        return context.getResources().getQuantityString(R.plurals.widget_days_left_other_format, daysLeft);
    }

    @Override
    public float getDaysLeftTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.days_left_text_2_1_size);
    }

    @Override
    public float getPercentageUsedTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.percentage_text_2_1_size);
    }

    @Override
    public float getPercentageUsedSymbolTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.percentage_symbol_2_1_size);
    }

    @Override
    public float getDataUsedTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.data_used_text_2_1_size);
    }

    @Override
    public float getDataUsedSeparatorTextSize(Context context) {
        // The separator is drawn at the data cap text size, sharing its dimension resource.
        return context.getResources().getDimension(R.dimen.data_cap_text_2_1_size);
    }

    @Override
    public float getDataCapTextSize(Context context) {
        return context.getResources().getDimension(R.dimen.data_cap_text_2_1_size);
    }

    @Override
    public int getWidgetLayout() {
        return R.layout.widget_layout_2_1;
    }

}

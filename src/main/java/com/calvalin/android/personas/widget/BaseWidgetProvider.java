/*
 * Draws a home-screen data-usage widget from usage data kept in the application's shared
 * preferences. onReceive stores the context and may start a consumption request. For the update,
 * enable, delete, options and two custom actions it calls refreshWidgetInfoAndUpdate, which
 * computes the percentage, days left and texts into fields and then builds one RemoteViews per
 * placed instance. Each instance gets a state from the permission, SIM and network checks, and
 * only the OK state draws usage, each label rendered to a bitmap in a custom font. Subclasses
 * supply the layout, provider class name, text sizes and days-left wording for each widget size.
 */
package com.calvalin.android.personas.widget;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.calvalin.android.personas.EspaceClientApp;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.data.service.PersonasServiceHelper;
import com.calvalin.android.personas.data.utils.DateHelper;
import com.calvalin.android.personas.rest.model.DataUsagePeriod;
import com.calvalin.android.personas.rest.model.DataUsageSummary;
import com.calvalin.android.personas.ui.HomeActivity;
import com.calvalin.android.personas.util.CustomFontTextBitmapUtil;
import com.calvalin.android.personas.util.FontCacheUtil;
import com.calvalin.android.personas.util.PersonasUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A base RemoteViews Widget provider
 */

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Widget states returned by getWidgetState and switched on by manageWidgetLayoutVisibility and
     * setErrorLayoutMessage; the four values must stay distinct.
     */
    private static final int NETWORK_ERROR_STATE = 2;
    private static final int PERMISSION_DENIED = 3;
    /**
     * Percent used at or above which the warning progress bar replaces the normal one, so 79 shows
     * the normal bar and 80 the warning bar.
     */
    private static final int PERCENTAGE_USED_WARNING_THRESHOLD = 80;
    /**
     * Added to the day count from DateHelper, so a difference of 0 days shows as 1.
     */
    private static final int DAY_OFFSET_TO_AVOID_0_DAYS_LEFT = 1;
    private static final int SIM_MISSING_STATE = 1;
    private static final int OK_STATE = 0;

    /**
     * Display values computed by refreshWidgetInfoAndUpdate and read by updateWidgetUi; when no
     * summary is stored they keep whatever this object already holds, starting from empty strings
     * and zero.
     */
    private String dataCapString = "";
    private String dataUsedString = "";

    private int daysLeft = 0;
    private int percentageUsedInt = 0;

    //The context from the last onReceive call, used by the UI update methods
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget actions to its callbacks; the refresh
        // below runs in addition to that.
        super.onReceive(context, intent);

        // Stored first because getContext, getWidgetState and every bitmap update read this field.
        mContext = context;

        // A consumption request is started only when PersonasUtils.hasLanded is false and no
        // request id is held, and its id is kept in mRequestId.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED) || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {

            if (!PersonasUtils.hasLanded() && mRequestId == null) {
                mRequestId = PersonasServiceHelper.getInstance(context).getConsommation();
            }
        }

        // Both actions that can start the request above are also in this list, so mRequestId is
        // back to null before onReceive returns and the widgets are redrawn from what shared
        // preferences hold now.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                || intent.getAction().equals("com.calvalin.android.personas.widget.SERVICE_TRIGGERED_UPDATE")
                || intent.getAction().equals("com.calvalin.android.personas.widget.PREFERENCES_CHANGED")
                || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {

            mRequestId = null;
            refreshWidgetInfoAndUpdate(context);
        }

    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Id returned by getConsommation; null means no request id is held.
     */
    private Long mRequestId = null;

    /**
     * Retrieve the necessary information to be displayed on the widget and update every widget instance
     */
    public void refreshWidgetInfoAndUpdate(Context context) {

        // Placed instances are found through the class name the subclass returns, so that name
        // must match the registered receiver class; with no instances the array is empty and the
        // loop below does nothing.
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        final ComponentName widgetProvider = new ComponentName(context.getPackageName(), getWidgetClassName());
        final int[] widgetIds = manager.getAppWidgetIds(widgetProvider);
        EspaceClientApp application = EspaceClientApp.getInstance();
        // Both values come from shared preferences through the application object; the period may
        // be null, in which case getDaysLeftToPeriod gives 0.
        final DataUsageSummary dataUsageSummary = application.getDataUsageSummaryInSharePrefs();
        final DataUsagePeriod dataUsagePeriod = application.getDataUsagePeriodInSharedPrefs();

        if (dataUsageSummary != null) {
            // Computed once for all instances, so the same percentage, day count and strings
            // appear on every widget of this size.
            percentageUsedInt = PersonasUtils.getPercentageCeiling(dataUsageSummary.getUsedQtyBytes(), dataUsageSummary.getIncludedQtyBytes());
            daysLeft = getDaysLeftToPeriod(dataUsagePeriod);
            // Every period in the used-data text becomes a comma, so "1.5" turns into "1,5".
            dataUsedString = PersonasUtils.getFormattedDataUsedString(getContext(), dataUsageSummary.getUsedQtyBytes(), dataUsageSummary.getIncludedQtyBytes()).replaceAll("\\.", ",");
            dataCapString = PersonasUtils.formatUsage(context, dataUsageSummary.getIncludedQtyBytes(), PersonasUtils.UsageFormatPrecision.THRESHOLD_ONLY);
        }

        for (int widgetId : widgetIds) {

            // A fresh RemoteViews is built for each instance because updateAppWidget takes one
            // view set per id and each is filled from scratch.
            final RemoteViews view = new RemoteViews(context.getPackageName(), getWidgetLayout());
            // Both the usage layout and the error layout open HomeActivity when tapped.
            final PendingIntent pendingIntentOnWidgetClicked = buildPendingIntent(context);

            view.setOnClickPendingIntent(R.id.widget_layout, pendingIntentOnWidgetClicked);

            //clickable error layout
            view.setOnClickPendingIntent(R.id.error_layout, pendingIntentOnWidgetClicked);

            // The state is checked again for each instance, but none of the checks depend on the
            // instance, so all instances normally get the same state.
            int widgetState = getWidgetState();

            manageWidgetLayoutVisibility(widgetState, view);

            // Usage bitmaps are drawn only in the OK state; in error states the usage layout is
            // hidden and keeps its layout content.
            if (widgetState == OK_STATE) {
                updateWidgetUi(view);
            }

            // Nothing reaches the screen until the view set is pushed with this call.
            manager.updateAppWidget(widgetId, view);
        }
    }

    /**
     * Draws every usage element from the fields set by refreshWidgetInfoAndUpdate, so it must run
     * after that computation; a subclass may override it to add elements after calling this one.
     */
    public void updateWidgetUi(RemoteViews view) {
        updateDaysLeftOnCalendar(view, daysLeft);
        updateDaysLeftText(view, daysLeft);
        updatePercentageUsed(view, percentageUsedInt);
        updatePercentageSymbol(view);
        updateDataUsedText(view, dataUsedString);
        updateDataUsedSeparator(view, mContext.getResources().getString(R.string.widget_separator_symbol));
        updateDataCapText(view, dataCapString);
        updateProgressBar(view, percentageUsedInt);
    }

    /**
     * Each update method below follows one path: take a cached typeface, render the text to a
     * bitmap at the size the subclass returns, and place it in one ImageView.
     */
    private void updateDaysLeftOnCalendar(RemoteViews view, int daysLeft) {
        Typeface typeface = FontCacheUtil.get("BlenderPro-Bold.otf", mContext);
        // The variant without font padding keeps the digits tight inside the calendar graphic.
        Bitmap daysLeftOnCalendarBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmapWithoutFontPadding(String.valueOf(daysLeft),
                typeface, getDaysLeftOnCalendarTextSize(mContext), ContextCompat.getColor(mContext, R.color.gray_0));
        setBitmapUpdateInView(view, R.id.number_of_days_left_on_calendar, daysLeftOnCalendarBitmap);
    }

    private void updateDaysLeftText(RemoteViews view, int daysLeft) {
        Typeface typeface = FontCacheUtil.get("BlenderPro-Medium.otf", mContext);
        // The subclass picks the wording from daysLeft, and the text is upper-cased before
        // rendering.
        Bitmap daysLeftTextBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmap(getDaysLeftText(mContext, daysLeft).toUpperCase(),
                typeface, getDaysLeftTextSize(mContext), ContextCompat.getColor(mContext, R.color.calvalinWhiteItem));
        setBitmapUpdateInView(view, R.id.days_left_text_image_view, daysLeftTextBitmap);
    }

    private void updatePercentageUsed(RemoteViews view, int percentageUsedInt) {
        Typeface typeface = FontCacheUtil.get("BlenderPro-Bold.otf", mContext);
        Bitmap percentageUsedTextBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmapWithoutFontPadding(String.valueOf(percentageUsedInt), typeface,
                getPercentageUsedTextSize(mContext), ContextCompat.getColor(mContext, R.color.calvalinWhiteItem));
        setBitmapUpdateInView(view, R.id.percentage_data_used_text, percentageUsedTextBitmap);
    }

    private void updatePercentageSymbol(RemoteViews view) {

        Typeface typeface = FontCacheUtil.get("BlenderPro-Medium.otf", mContext);
        Bitmap percentageSymbolTextBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmapWithoutFontPadding(mContext.getResources().getString(R.string.widget_percentage_symbol), typeface,
                getPercentageUsedSymbolTextSize(mContext), ContextCompat.getColor(mContext, R.color.calvalinWhiteItem));
        setBitmapUpdateInView(view, R.id.percentage_symbol, percentageSymbolTextBitmap);

    }

    private void updateDataUsedText(RemoteViews view, String dataUsedString) {

        Typeface typeface = FontCacheUtil.get("BlenderPro-Bold.otf", mContext);
        Bitmap dataUsedTextBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmap(dataUsedString, typeface,
                getDataUsedTextSize(mContext), ContextCompat.getColor(mContext, R.color.calvalinWhiteItem));
        setBitmapUpdateInView(view, R.id.data_used_text, dataUsedTextBitmap);

    }

    private void updateDataUsedSeparator(RemoteViews view, String slashStringSeparator) {

        Typeface typeface = FontCacheUtil.get("BlenderPro-Bold.otf", mContext);
        Bitmap dataSeparatorTextBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmap(slashStringSeparator, typeface, getDataUsedSeparatorTextSize(mContext),
                ContextCompat.getColor(mContext, R.color.calvalinWhiteItem));
        setBitmapUpdateInView(view, R.id.data_used_slash_separator_text, dataSeparatorTextBitmap);

    }

    private void updateDataCapText(RemoteViews view, String dataCapString) {
        Typeface typeface = FontCacheUtil.get("BlenderPro-Bold.otf", mContext);
        Bitmap dataCapTextBitmap = CustomFontTextBitmapUtil.getCustomFontTextBitmap(dataCapString.toUpperCase(), typeface,
                getDataCapTextSize(mContext), ContextCompat.getColor(mContext, R.color.calvalinWhiteItem));
        setBitmapUpdateInView(view, R.id.data_cap_text, dataCapTextBitmap);
    }

    /**
     * The bar scale is 0 to 100, so the percentage maps straight to progress; one bar is hidden
     * whenever the other is shown.
     */
    private void updateProgressBar(RemoteViews view, int percentageUsedInt) {
        if (percentageUsedInt < PERCENTAGE_USED_WARNING_THRESHOLD) {
            view.setViewVisibility(R.id.progress_bar_warning, View.GONE);
            view.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            view.setProgressBar(R.id.progress_bar, 100, percentageUsedInt, false);

        } else {
            view.setViewVisibility(R.id.progress_bar, View.GONE);
            view.setViewVisibility(R.id.progress_bar_warning, View.VISIBLE);
            view.setProgressBar(R.id.progress_bar_warning, 100, percentageUsedInt, false);
        }
    }

    /**
     * A null bitmap leaves whatever the ImageView already shows instead of clearing it.
     */
    public void setBitmapUpdateInView(RemoteViews remoteView, int viewId, Bitmap bitmap) {
        if (bitmap != null) {
            remoteView.setImageViewBitmap(viewId, bitmap);
        }
    }

    /**
     * The size hooks return pixel values, and each is passed as the text size of one rendered
     * bitmap.
     */
    abstract public float getDaysLeftOnCalendarTextSize(Context context);

    /**
     * Returns the days-left wording; the number itself is drawn separately on the calendar.
     */
    abstract public String getDaysLeftText(Context context, int daysLeft);

    abstract public float getDaysLeftTextSize(Context context);

    abstract public float getPercentageUsedTextSize(Context context);

    abstract public float getPercentageUsedSymbolTextSize(Context context);

    abstract public float getDataUsedTextSize(Context context);

    abstract public float getDataUsedSeparatorTextSize(Context context);

    abstract public float getDataCapTextSize(Context context);

    /**
     * Must name the concrete provider class, because it is used to look up this provider's widget
     * ids.
     */
    abstract public String getWidgetClassName();

    /**
     * Layout inflated for every instance; it must contain every view id this class and its
     * subclasses set.
     */
    abstract public int getWidgetLayout();

    /**
     * Confirm if a sim card is present on the device.
     *
     * @param context The context.
     * @return true if a sim card is present, false otherwise
     */
    public boolean isSimCardPresent(Context context) {
        // Locked SIM states (PIN, PUK, network lock) still count as present; absent, unknown and
        // any other state give false.
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        int simState = telephonyManager.getSimState();

        boolean isInternalSimStatePresent = simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED
                || simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED || simState == TelephonyManager.SIM_STATE_READY;

        return isInternalSimStatePresent;
    }

    /**
     * Confirm if the device has an active internet connection.
     *
     * @return true if the device is connected to the internet, false otherwise
     */
    private boolean isNetworkConnected() {
        // Any active network counts, whether or not it actually reaches the internet.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Update the widget visibility according to the widget state.
     *
     * @param widgetState The state of the widget
     */
    private void manageWidgetLayoutVisibility(int widgetState, RemoteViews view) {

        // Error states hide the usage layout and show the error layout with its message, and only
        // the permission case also hides the warning image. The default branch matches the OK
        // state.
        switch (widgetState) {
            case OK_STATE:
                setErrorLayoutVisibility(View.GONE, view);
                setErrorImageViewVisibility(View.GONE, view);
                setWidgetLayoutVisibility(View.VISIBLE, view);
                break;
            case SIM_MISSING_STATE:
                setWidgetLayoutVisibility(View.GONE, view);
                setErrorLayoutVisibility(View.VISIBLE, view);
                setErrorImageViewVisibility(View.VISIBLE, view);
                setErrorLayoutMessage(SIM_MISSING_STATE, view);
                break;
            case NETWORK_ERROR_STATE:
                setWidgetLayoutVisibility(View.GONE, view);
                setErrorLayoutVisibility(View.VISIBLE, view);
                setErrorImageViewVisibility(View.VISIBLE, view);
                setErrorLayoutMessage(NETWORK_ERROR_STATE, view);
                break;
            case PERMISSION_DENIED:
                setWidgetLayoutVisibility(View.GONE, view);
                setErrorLayoutVisibility(View.VISIBLE, view);
                setErrorImageViewVisibility(View.GONE, view);
                setErrorLayoutMessage(PERMISSION_DENIED, view);
                break;
            default:
                setErrorLayoutVisibility(View.GONE, view);
                setErrorImageViewVisibility(View.GONE, view);
                setWidgetLayoutVisibility(View.VISIBLE, view);

        }

    }

    /**
     * The checks run in a fixed order, permission then SIM then network, so a device without the
     * permission reports that even with no SIM. An OK state therefore means READ_PHONE_STATE is
     * granted, which subclasses rely on when they read the phone number.
     */
    private int getWidgetState() {

        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return PERMISSION_DENIED;
        }
        if (!isSimCardPresent(mContext)) {
            return SIM_MISSING_STATE;
        }

        if (!isNetworkConnected()) {
            return NETWORK_ERROR_STATE;
        }

        return OK_STATE;

    }

    private static PendingIntent buildPendingIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT means every instance and every size shares one
        // PendingIntent that opens HomeActivity. From Android 12 on, the mutability flag is required.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns 0 when no period or end date is stored; otherwise it takes the days from today to
     * the end date through DateHelper and adds one, so 4 days between gives 5.
     */
    public int getDaysLeftToPeriod(DataUsagePeriod dataUsagePeriod) {

        int daysLeftToPeriod = 0;
        if (dataUsagePeriod != null && dataUsagePeriod.getEndDate() != null) {
            Date dateToday = Calendar.getInstance().getTime();
            daysLeftToPeriod = (int) DateHelper.getDaysBetween(dateToday, dataUsagePeriod.getEndDate().getFullDate()) + DAY_OFFSET_TO_AVOID_0_DAYS_LEFT;

        }

        return daysLeftToPeriod;
    }

    private void setWidgetLayoutVisibility(int visibility, RemoteViews view) {
        view.setViewVisibility(R.id.widget_layout, visibility);
    }

    private void setErrorLayoutVisibility(int visibility, RemoteViews view) {
        view.setViewVisibility(R.id.error_layout, visibility);
    }

    private void setErrorImageViewVisibility(int visibility, RemoteViews view) {
        view.setViewVisibility(R.id.img_warning, visibility);
    }

    /**
     * A state with no matching case leaves the message empty.
     */
    private void setErrorLayoutMessage(int widgetState, RemoteViews view) {
        String chosenMessage = "";

        switch (widgetState) {
            case NETWORK_ERROR_STATE:
                chosenMessage = mContext.getResources().getString(R.string.widget_internet_error);
                break;
            case SIM_MISSING_STATE:
                chosenMessage = mContext.getResources().getString(R.string.widget_sim_error);
                break;
            case PERMISSION_DENIED:
                chosenMessage = mContext.getResources().getString(R.string.widget_permission_denied_error);
            default:
                break;

        }

        view.setTextViewText(R.id.error_message_text_view, chosenMessage);

    }

    /**
     * Reads the line number from TelephonyManager, removes every "+1" in it and formats it for the
     * device's country; the final check turns null into an empty string, so the bitmap code always
     * gets text.
     */
    public String getPhoneNumber() {
        TelephonyManager tMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tMgr.getLine1Number();
        if (phoneNumber != null) {
            phoneNumber = phoneNumber.replace("+1", "");
            // The two-argument formatNumber exists only from API 21; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry());
            }else{
                phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
            }
        }
        return phoneNumber != null ? phoneNumber : "";
    }
}

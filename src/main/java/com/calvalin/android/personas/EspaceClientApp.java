/*
 * Holds the single Application object in a static field and keeps the last fetched data usage
 * period, usage summary and update date in a private preferences file named "usage". The period
 * and summary are written as JSON by a Gson that stores each Date as epoch milliseconds, and each
 * getter reads its value back with the same Gson. The update date is stored as a plain string.
 * getInstance returns null until onCreate has run.
 */
package com.calvalin.android.personas;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.calvalin.android.personas.rest.model.DataUsagePeriod;
import com.calvalin.android.personas.rest.model.DataUsageSummary;

import java.util.Date;

/**
 * The application. It keeps the usage that the background refresh fetched last, for the widgets.
 */
public class EspaceClientApp extends Application {

    private static final String USAGE_PREFS = "usage";
    private static final String DATA_USAGE_PERIOD = "data_usage_period";
    private static final String DATA_USAGE_SUMMARY = "data_usage_summary";
    private static final String LAST_DATA_UPDATE_DATE = "last_data_update_date";

    /**
     * Set once the tutorial page has been set up in this process.
     */
    public static boolean isTutorialWasShown = false;

    private static EspaceClientApp instance;

    /**
     * Dates are kept as epoch milliseconds, so what is saved reads back equal.
     */
    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .create();

    public static EspaceClientApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private SharedPreferences getUsagePrefs() {
        return getSharedPreferences(USAGE_PREFS, MODE_PRIVATE);
    }

    public void saveDataUsagePeriodToSharedPref(DataUsagePeriod dataUsagePeriod) {
        // commit writes to disk before it returns, so a read right after the save sees the new
        // value, but it blocks the calling thread.
        getUsagePrefs().edit().putString(DATA_USAGE_PERIOD, mGson.toJson(dataUsagePeriod)).commit();
    }

    public DataUsagePeriod getDataUsagePeriodInSharedPrefs() {
        // Before any save the key is absent, so getString gives null, and Gson's fromJson returns
        // null for a null string; callers must handle a null period.
        return mGson.fromJson(getUsagePrefs().getString(DATA_USAGE_PERIOD, null), DataUsagePeriod.class);
    }

    public void saveDataUsageSummaryToSharedPref(DataUsageSummary dataUsageSummary) {
        getUsagePrefs().edit().putString(DATA_USAGE_SUMMARY, mGson.toJson(dataUsageSummary)).commit();
    }

    public DataUsageSummary getDataUsageSummaryInSharePrefs() {
        return mGson.fromJson(getUsagePrefs().getString(DATA_USAGE_SUMMARY, null), DataUsageSummary.class);
    }

    public void saveLastDataUpdateDateToSharedPref(String lastDataUpdateDate) {
        getUsagePrefs().edit().putString(LAST_DATA_UPDATE_DATE, lastDataUpdateDate).commit();
    }

    public String getLastDataUpdateDateInSharedPrefs() {
        // When no date has been saved, this returns an empty string, not null.
        return getUsagePrefs().getString(LAST_DATA_UPDATE_DATE, "");
    }
}

package com.calvalin.android.personas.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * This class is a basic date utilities class that provide date and time parsing operations.
 */
public class DateUtils {

    //-----------------------------------------------------------------
    // CONSTANTS
    //-----------------------------------------------------------------

    /**
     * The tag used to provide information to the logs.
     */
    private static final String TAG = DateUtils.class.getSimpleName();

    /**
     * The data format for ISO 8601 dates.
     */
    private static final String FORMAT_DATE_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ssZ";

    //-----------------------------------------------------------------
    // PUBLIC FONCTIONS
    //-----------------------------------------------------------------

    /**
     * Give the time in millisecond form the given date.
     * @param date Date in ISO 8601 format.
     * @return The time in millisecond.
     */
    public static long getDateInMillis(String date) {

        // 0 is returned when parsing fails, the same value as the epoch.
        long dateInMillis = 0L;

        try {
            // A new formatter is made on each call because SimpleDateFormat keeps state between
            // calls. Z expects an offset such as +0000 or -0500; a bare "Z" suffix does not parse.
            dateInMillis = new SimpleDateFormat(FORMAT_DATE_ISO_8601).parse(date).getTime();
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return dateInMillis;
    }
}

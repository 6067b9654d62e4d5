/*
 * Static helpers that make a log tag from a class's simple name and write error-level log lines.
 */
package com.calvalin.android.personas.data.utils;

import android.util.Log;

public class LogUtils
{
    private LogUtils()
    {
    }

    public static String makeLogTag(Class<?> clazz)
    {
        return clazz.getSimpleName();
    }

    public static void LOGE(final String tag, String message)
    {
        Log.e(tag, String.valueOf(message));
    }
}

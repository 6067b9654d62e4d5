/*
 * Schedules a single wake-up alarm that broadcasts to ServiceAlarmReceiver a given number of
 * seconds from now, unless auto refresh is off and the caller did not ask for an immediate run.
 */
package com.calvalin.android.personas.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calvalin.android.personas.alarm.ServiceAlarmReceiver;

import java.util.Calendar;

public class AlarmUtils {

    public static void setServiceAlarm(final Context context, int seconds, boolean immediate) {

        // The immediate flag overrides the auto refresh preference; without it, a disabled setting
        // schedules nothing.
        if (!PreferenceUtils.getAutoRefreshEnabled(context) && !immediate) {
            return;
        }

        final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        final Intent intent = new Intent(context, ServiceAlarmReceiver.class);
        // With request code 0 and FLAG_CANCEL_CURRENT, each call cancels the earlier pending
        // broadcast, so only the newest alarm stays.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final Calendar calendar = Calendar.getInstance();
        // Example: seconds 3600 sets the trigger one hour after the current wall-clock time, and
        // RTC_WAKEUP wakes the device for it.
        calendar.add(Calendar.SECOND, seconds);
        mgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

}

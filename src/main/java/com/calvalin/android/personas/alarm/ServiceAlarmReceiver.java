/*
 * On each service alarm, calls getConsommation on the service helper only when PersonasUtils
 * allows a connection, then schedules the next alarm.
 */
package com.calvalin.android.personas.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvalin.android.personas.data.service.PersonasServiceHelper;
import com.calvalin.android.personas.util.AlarmUtils;
import com.calvalin.android.personas.util.PersonasUtils;
import com.calvalin.android.personas.util.PreferenceUtils;

public class ServiceAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (PersonasUtils.isAllowedConnection(context))
        {
            PersonasServiceHelper.getInstance(context).getConsommation();
        }

        // Rescheduling runs even when the fetch is skipped, so the alarm chain keeps going at the
        // saved refresh interval, converted to seconds.
        AlarmUtils.setServiceAlarm(context, PreferenceUtils.getRefreshInterval(context).toSeconds(), false);
    }
}

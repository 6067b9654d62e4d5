/*
 * Schedules the service alarm after the device boots, using the fixed boot delay in seconds
 * instead of the saved refresh interval.
 */
package com.calvalin.android.personas.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvalin.android.personas.util.AlarmUtils;
import com.calvalin.android.personas.util.Constants;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AlarmUtils.setServiceAlarm(context, Constants.Service.BOOT_DELAY_SECONDS, true);
    }
}

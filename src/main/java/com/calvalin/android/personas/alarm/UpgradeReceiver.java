/*
 * Reschedules the service alarm at the saved refresh interval when this receiver fires, passing
 * the same true flag as BootReceiver.
 */
package com.calvalin.android.personas.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvalin.android.personas.util.AlarmUtils;
import com.calvalin.android.personas.util.PreferenceUtils;

public class UpgradeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A SecurityException from scheduling is caught and its message logged, so onReceive
        // returns normally instead of throwing.
        try
        {
            AlarmUtils.setServiceAlarm(context, PreferenceUtils.getRefreshInterval(context).toSeconds(), true);
        } catch (SecurityException e) {
            Log.e("ErrorToFix", e.getMessage());
        }
    }
}

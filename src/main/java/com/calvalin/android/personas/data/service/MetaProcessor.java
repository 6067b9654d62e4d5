/*
 * Keeps per-imsi refresh bookkeeping in the database and reads queued notifications. canRefresh
 * and getRefreshInformation read the refresh record that setRefreshInformation writes after a data
 * update. DataUsageProcessor calls them before and after its web fetch.
 */
package com.calvalin.android.personas.data.service;

import android.content.Context;

import com.calvalin.android.personas.data.utils.DatabaseOpenHelper;
import com.calvalin.android.personas.model.NotificationQueue;
import com.calvalin.android.personas.model.RefreshInformation;
import com.calvalin.android.personas.rest.model.DataUsagePeriod;

import java.util.Calendar;

public class MetaProcessor extends BaseProcessor {

    protected MetaProcessor(Context context) {
        super(context);
    }

    /**
     * Without a stored record for the imsi, refreshing is allowed; otherwise the record's own
     * canRefresh decides.
     */
    public boolean canRefresh(String imsi) {
        boolean ret = true;

        RefreshInformation refresh = getRefreshInformation(imsi);
        if (refresh != null) {
            ret = refresh.canRefresh();
        }

        return ret;
    }

    public RefreshInformation getRefreshInformation(String imsi) {
        PersonasDatabaseOpenHelper ph = PersonasDatabaseOpenHelper.getInstance(getContext());

        return ph.getFirst(RefreshInformation.class,
                new DatabaseOpenHelper.WhereClause("imsi", DatabaseOpenHelper.WhereClause.Comparator.EQUAL, imsi));
    }

    /**
     * Every refresh record is deleted first, whatever its imsi, so only the latest survives. The
     * dates come from the period, or stay null when the update brought no period, and the refresh
     * time is the current time.
     */
    public void setRefreshInformation(DataUsagePeriod period, String imsi) {
        PersonasDatabaseOpenHelper db = PersonasDatabaseOpenHelper.getInstance(getContext());

        // Delete previous info -- single refresh information at this time
        db.delete(RefreshInformation.class);

        RefreshInformation refresh = new RefreshInformation();
        refresh.setImsi(imsi);

        if (period == null) {
            refresh.setStartDate(null);
            refresh.setEndDate(null);
        } else {
            refresh.setStartDate(period.getStartDate().getFullDate());
            refresh.setEndDate(period.getEndDate().getFullDate());
        }
        refresh.setRefreshDate(Calendar.getInstance().getTime());

        db.save(RefreshInformation.class, refresh);
    }


    public void addNotificationQueue(DataUsagePeriod period, RefreshInformation refresh) {
    }

    public void clearNotifications() {
    }

    /**
     * Passes no where clause and returns the first NotificationQueue row the helper finds.
     */
    public NotificationQueue getNotification() {
        PersonasDatabaseOpenHelper ph = PersonasDatabaseOpenHelper.getInstance(getContext());

        // Get first Notification to show
        return ph.getFirst(NotificationQueue.class, null);
    }

}

/*
 * Records an imsi with start, end and last refresh dates, and decides whether enough time has
 * passed since the last refresh to allow another.
 */
package com.calvalin.android.personas.model;

import com.calvalin.android.personas.data.model.DataObject;
import com.calvalin.android.personas.util.Constants;

import java.util.Calendar;
import java.util.Date;

public class RefreshInformation extends DataObject {
    private String imsi;
    private Date startDate;
    private Date endDate;
    private Date refreshDate;

    public interface Fields {
        String imsi = "imsi";
    }

    public RefreshInformation() {
        super(0);
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getRefreshDate() {
        return refreshDate;
    }

    public void setRefreshDate(Date refreshDate) {
        this.refreshDate = refreshDate;
    }

    /**
     * True only strictly after refreshDate plus REFRESH_INTERVAL_SECONDS. For a refresh at time T
     * and a 300-second interval, a call at exactly T + 300 seconds still returns false.
     * refreshDate must be non-null before calling.
     */
    public boolean canRefresh() {
        Calendar currentTime = Calendar.getInstance();
        Calendar nextRefresh = Calendar.getInstance();
        nextRefresh.setTime(refreshDate);
        nextRefresh.add(Calendar.SECOND, Constants.Service.REFRESH_INTERVAL_SECONDS);

        return currentTime.after(nextRefresh);
    }

}

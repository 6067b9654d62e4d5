/*
 * Holds one usage entry for a date: the bytes used and the amount charged, as a mutable model read
 * and written through plain getters and setters. DataUsageSummary keeps a list of these as its
 * daily usage.
 */
package com.calvalin.android.personas.rest.model;

import com.calvalin.android.personas.data.rest.RestObject;
import com.calvalin.android.personas.data.utils.DateUnformat;

/**
 * Data Usage details for personas data usage.
 */
public class DataUsageDetails implements RestObject {
    /**
     * The no-argument form leaves the date null and both amounts 0. Because the fields are
     * primitives, a missing amount cannot be told apart from a real zero.
     */
    public DataUsageDetails() {
        this(null, 0, 0);
    }

    public DataUsageDetails(DateUnformat date, long usedQtyBytes, float chargedAmount) {
        this.date = date;
        this.usedQtyBytes = usedQtyBytes;
        this.chargedAmount = chargedAmount;
    }

    public DateUnformat getDate() {
        return date;
    }

    public void setDate(DateUnformat date) {
        this.date = date;
    }

    public long getUsedQtyBytes() {
        return usedQtyBytes;
    }

    public void setUsedQtyBytes(long usedQtyBytes) {
        this.usedQtyBytes = usedQtyBytes;
    }

    public float getChargedAmount() {
        return chargedAmount;
    }

    public void setChargedAmount(float chargedAmount) {
        this.chargedAmount = chargedAmount;
    }

    private DateUnformat date;

    private long usedQtyBytes;

    private float chargedAmount;
}

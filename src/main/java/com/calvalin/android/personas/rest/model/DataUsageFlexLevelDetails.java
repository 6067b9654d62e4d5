/*
 * Pairs a byte quantity for one level with the amount charged for it, as a mutable model.
 * DataUsageSummary holds a list of these.
 */
package com.calvalin.android.personas.rest.model;

import com.calvalin.android.personas.data.rest.RestObject;

/**
 * Data Usage Flex Level details for personas data usage.
 */
public class DataUsageFlexLevelDetails implements RestObject {
    /**
     * The default charge is null, not 0, so a caller must null-check before unboxing it into a
     * float.
     */
    public DataUsageFlexLevelDetails() {
        this(0, null);
    }

    public DataUsageFlexLevelDetails(long levelQtyBytes, Float chargedAmount) {
        this.levelQtyBytes = levelQtyBytes;
        this.chargedAmount = chargedAmount;
    }

    public long getLevelQtyBytes() {
        return levelQtyBytes;
    }

    public void setLevelQtyBytes(long levelQtyBytes) {
        this.levelQtyBytes = levelQtyBytes;
    }

    public Float getChargedAmount() {
        return chargedAmount;
    }

    public void setChargedAmount(Float chargedAmount) {
        this.chargedAmount = chargedAmount;
    }

    private long levelQtyBytes;

    private Float chargedAmount;
}

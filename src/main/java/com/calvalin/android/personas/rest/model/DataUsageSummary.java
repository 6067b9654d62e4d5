/*
 * Describes one usage group within a period: an id, two labels, an adjustment id, a modification
 * date, three byte quantities and a charge. It also holds lists of per-day DataUsageDetails and
 * DataUsageFlexLevelDetails. Both constructors route every value through the setters, which do
 * plain assignment with no validation.
 */
package com.calvalin.android.personas.rest.model;

import com.calvalin.android.personas.data.rest.RestObject;
import com.calvalin.android.personas.data.utils.DateUnformat;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Usage Summary details for personas data usage.
 */
public class DataUsageSummary implements RestObject {
    /**
     * By default the ids are 0, the labels are "", the date and all boxed numbers are null, and
     * both lists are new empty ArrayLists.
     */
    public DataUsageSummary() {
        this(0, "", "", 0, null, null, null, null, null, new ArrayList<DataUsageDetails>(), new ArrayList<DataUsageFlexLevelDetails>());
    }

    /**
     * The quantities and the charge are boxed types, so null can mark a missing value. The
     * included, used and remaining amounts are stored independently, and nothing keeps remaining
     * equal to included minus used. For example, included 1000 and used 400 may arrive with any
     * remaining value.
     */
    public DataUsageSummary(int dataUsageGroupId, String dataUsageGroupLabelFr, String dataUsageGroupLabelEn,
                            int adjustmentId, DateUnformat lastModificationDate, Long includedQtyBytes, Long usedQtyBytes, Long remainingQtyBytes, Float chargedAmount, List<DataUsageDetails> dailyUsage, List<DataUsageFlexLevelDetails> flexLevelDetails) {
        setDataUsageGroupId(dataUsageGroupId);
        setDataUsageGroupLabelFr(dataUsageGroupLabelFr);
        setDataUsageGroupLabelEn(dataUsageGroupLabelEn);
        setAdjustmentId(adjustmentId);
        setLastModificationDate(lastModificationDate);
        setIncludedQtyBytes(includedQtyBytes);
        setUsedQtyBytes(usedQtyBytes);
        setRemainingQtyBytes(remainingQtyBytes);
        setChargedAmount(chargedAmount);
        setDailyUsage(dailyUsage);
        setFlexLevelDetails(flexLevelDetails);
    }

    public int getDataUsageGroupId() {
        return dataUsageGroupId;
    }

    public void setDataUsageGroupId(int dataUsageGroupId) {
        this.dataUsageGroupId = dataUsageGroupId;
    }

    /**
     * The two labels are stored separately, and neither getter falls back to the other when its
     * own label is empty or null.
     */
    public String getDataUsageGroupLabelFr() {
        return dataUsageGroupLabelFr;
    }

    public void setDataUsageGroupLabelFr(String dataUsageGroupLabelFr) {
        this.dataUsageGroupLabelFr = dataUsageGroupLabelFr;
    }

    public String getDataUsageGroupLabelEn() {
        return dataUsageGroupLabelEn;
    }

    public void setDataUsageGroupLabelEn(String dataUsageGroupLabelEn) {
        this.dataUsageGroupLabelEn = dataUsageGroupLabelEn;
    }

    public int getAdjustmentId() {
        return adjustmentId;
    }

    public void setAdjustmentId(int adjustmentId) {
        this.adjustmentId = adjustmentId;
    }

    public DateUnformat getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(DateUnformat lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    /**
     * This and the other boxed getters can return null. Assigning the result to a long without a
     * check throws NullPointerException.
     */
    public Long getIncludedQtyBytes() {
        return includedQtyBytes;
    }

    public void setIncludedQtyBytes(Long includedQtyBytes) {
        this.includedQtyBytes = includedQtyBytes;
    }

    public Long getUsedQtyBytes() {
        return usedQtyBytes;
    }

    public void setUsedQtyBytes(Long usedQtyBytes) {
        this.usedQtyBytes = usedQtyBytes;
    }

    public Long getRemainingQtyBytes() {
        return remainingQtyBytes;
    }

    public void setRemainingQtyBytes(Long remainingQtyBytes) {
        this.remainingQtyBytes = remainingQtyBytes;
    }

    public Float getChargedAmount() {
        return chargedAmount;
    }

    public void setChargedAmount(Float chargedAmount) {
        this.chargedAmount = chargedAmount;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<DataUsageDetails> getDailyUsage() {
        return dailyUsage;
    }

    public void setDailyUsage(List<DataUsageDetails> dailyUsage) {
        this.dailyUsage = dailyUsage;
    }

    /**
     * The same holds here: the list is shared, and it is null only if a null list was passed in.
     */
    public List<DataUsageFlexLevelDetails> getFlexLevelDetails() {
        return flexLevelDetails;
    }

    public void setFlexLevelDetails(List<DataUsageFlexLevelDetails> flexLevelDetails) {
        this.flexLevelDetails = flexLevelDetails;
    }

    private int dataUsageGroupId;
    private String dataUsageGroupLabelFr;
    private String dataUsageGroupLabelEn;
    private int adjustmentId;
    private DateUnformat lastModificationDate;
    private Long includedQtyBytes;
    private Long usedQtyBytes;
    private Long remainingQtyBytes;
    private Float chargedAmount;

    private List<DataUsageDetails> dailyUsage;
    private List<DataUsageFlexLevelDetails> flexLevelDetails;
}

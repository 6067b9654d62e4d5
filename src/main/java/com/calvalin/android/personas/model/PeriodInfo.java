/*
 * Holds one period's data usage as parallel original and merged lists of summaries, daily details
 * and flex levels, and answers display questions about them. Lookups by summary filter the merged
 * daily and flex-level lists by summary id. The current summary is the last one after sortByOrder,
 * and the previous one is found by matching order values. Three nested enums classify each
 * summary: by group id into a usage group, then into a bundle kind (NONE, PPU, BLOC, FLEXI), and
 * by adjustment id. Only the totals read the original summaries; the lookups and checks read the
 * merged lists.
 */
package com.calvalin.android.personas.model;

import com.calvalin.android.personas.util.Constants;
import com.calvalin.android.personas.util.PersonasUtils;

import java.util.ArrayList;
import java.util.List;

public class PeriodInfo {
    private Period period;
    private RefreshInformation lastRefresh;
    /**
     * Only getTotalUsedQtyBytes and getTotalChargedAmount read the original summaries; every
     * lookup, classification and bundle-count check uses the merged list.
     */
    private List<DataUsageSummary> dataUsageSummariesOriginal;
    private List<DataUsageSummary> dataUsageSummariesMerged;

    /**
     * No method here reads the original daily list beyond its getter; the by-summary lookup and
     * hasDailyUsageNotRoaming use the merged one, and the roaming list is checked only for
     * emptiness.
     */
    private List<DataUsageDetails> dailyUsageOriginal;
    private List<DataUsageDetails> dailyUsageMerged;
    private List<DataUsageDetails> dailyUsageRoamingMerged;

    /**
     * Flex-level lookups, and so every flex-level calculation below, read only the merged list.
     */
    private List<DataUsageFlexLevelDetails> flexLevelDetailsOriginal;
    private List<DataUsageFlexLevelDetails> flexLevelDetailsMerged;

    // Included quantity that marks an unlimited bundle
    private static Long UNLIMITED_QTY_BYTES = 102005473280L;

    /**
     * Every list starts empty rather than null, so the getters and the size loops below work on a
     * fresh instance. Period and last refresh start null, which makes the daily-usage checks and
     * getCurrentDataUsageSummary report nothing until a period is set.
     */
    public PeriodInfo() {
        this.setPeriod(null);
        this.setDataUsageSummariesMerged(new ArrayList<DataUsageSummary>());
        this.setDataUsageSummariesOriginal(new ArrayList<DataUsageSummary>());

        this.setDailyUsageOriginal(new ArrayList<DataUsageDetails>());
        this.setDailyUsageMerged(new ArrayList<DataUsageDetails>());
        this.setDailyUsageRoamingMerged(new ArrayList<DataUsageDetails>());
        this.setFlexLevelDetailsOriginal(new ArrayList<DataUsageFlexLevelDetails>());
        this.setFlexLevelDetailsMerged(new ArrayList<DataUsageFlexLevelDetails>());

        this.setLastRefresh(null);
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public RefreshInformation getLastRefresh() {
        return lastRefresh;
    }

    public void setLastRefresh(RefreshInformation lastRefresh) {
        this.lastRefresh = lastRefresh;
    }

    public List<DataUsageSummary> getDataUsageSummariesOriginal() {
        return dataUsageSummariesOriginal;
    }

    public void setDataUsageSummariesOriginal(List<DataUsageSummary> dataUsageSummariesOriginal) {
        this.dataUsageSummariesOriginal = dataUsageSummariesOriginal;
    }

    public List<DataUsageSummary> getDataUsageSummariesMerged() {
        return dataUsageSummariesMerged;
    }

    public void setDataUsageSummariesMerged(List<DataUsageSummary> dataUsageSummariesMerged) {
        this.dataUsageSummariesMerged = dataUsageSummariesMerged;
    }

    public List<DataUsageDetails> getDailyUsageMerged() {
        return dailyUsageMerged;
    }

    public void setDailyUsageMerged(List<DataUsageDetails> dailyUsageMerged) {
        this.dailyUsageMerged = dailyUsageMerged;
    }

    public List<DataUsageDetails> getDailyUsageRoamingMerged() {
        return dailyUsageRoamingMerged;
    }

    public void setDailyUsageRoamingMerged(List<DataUsageDetails> dailyUsageRoamingMerged) {
        this.dailyUsageRoamingMerged = dailyUsageRoamingMerged;
    }

    public List<DataUsageDetails> getDailyUsageOriginal() {
        return dailyUsageOriginal;
    }

    public void setDailyUsageOriginal(List<DataUsageDetails> dailyUsageRawData) {
        this.dailyUsageOriginal = dailyUsageRawData;
    }

    public List<DataUsageFlexLevelDetails> getFlexLevelDetailsOriginal() {
        return flexLevelDetailsOriginal;
    }

    public void setFlexLevelDetailsOriginal(List<DataUsageFlexLevelDetails> flexLevelDetailsOriginal) {
        this.flexLevelDetailsOriginal = flexLevelDetailsOriginal;
    }

    public List<DataUsageFlexLevelDetails> getFlexLevelDetailsMerged() {
        return flexLevelDetailsMerged;
    }

    public void setFlexLevelDetailsMerged(List<DataUsageFlexLevelDetails> flexLevelDetailsMerged) {
        this.flexLevelDetailsMerged = flexLevelDetailsMerged;
    }

    /**
     * A null summary yields a new empty list; otherwise this delegates to the id-based overload,
     * which filters the merged flex levels.
     */
    public List<DataUsageFlexLevelDetails> getFlexLevelDetailsByDataUsageSummary(DataUsageSummary dataUsageSummary) {
        if (dataUsageSummary == null) {
            return new ArrayList<DataUsageFlexLevelDetails>();
        }
        return getFlexLevelDetailsByDataUsageSummary(dataUsageSummary.getId());
    }

    public boolean hasDailyUsage() {
        return hasDailyUsageRoaming() || hasDailyUsageNotRoaming();
    }

    /**
     * Both daily checks also require a period, so lists filled while the period is null still
     * count as having no daily usage.
     */
    public boolean hasDailyUsageRoaming() {
        return this.getPeriod() != null && !this.getDailyUsageRoamingMerged().isEmpty();
    }

    public boolean hasDailyUsageNotRoaming() {
        return this.getPeriod() != null && !this.getDailyUsageMerged().isEmpty();
    }

    public List<DataUsageDetails> getDailyUsageByDataUsageSummary(DataUsageSummary dataUsageSummary) {
        List<DataUsageDetails> details = new ArrayList<DataUsageDetails>();

        if (dataUsageSummary != null) {
            details = getDailyUsageByDataUsageSummary(dataUsageSummary.getId());
        }

        return details;
    }

    /**
     * Builds a new list of merged daily entries whose summary id equals the given id, keeping
     * their list order; an unknown id gives an empty list.
     */
    public List<DataUsageDetails> getDailyUsageByDataUsageSummary(int dataUsageSummaryId) {
        List<DataUsageDetails> details = new ArrayList<DataUsageDetails>();

        for (int count = 0; count < getDailyUsageMerged().size(); count++) {
            if (this.getDailyUsageMerged().get(count).getDataUsageSummaryId() == dataUsageSummaryId) {
                details.add(this.getDailyUsageMerged().get(count));
            }
        }

        return details;
    }

    /**
     * Same filter as the daily lookup, applied to merged flex levels; every flex-level calculation
     * below starts from this list.
     */
    public List<DataUsageFlexLevelDetails> getFlexLevelDetailsByDataUsageSummary(int dataUsageSummaryId) {
        List<DataUsageFlexLevelDetails> details = new ArrayList<DataUsageFlexLevelDetails>();

        for (int count = 0; count < getFlexLevelDetailsMerged().size(); count++) {
            if (this.getFlexLevelDetailsMerged().get(count).getDataUsageSummaryId() == dataUsageSummaryId) {
                details.add(this.getFlexLevelDetailsMerged().get(count));
            }
        }

        return details;
    }

    // ----------------------------------------------
    // ----- DataUsageSummary manipulation ----------
    // ----------------------------------------------
    public DataUsageSummary getCurrentDataUsageSummary() {
        // No period means no current summary, even when merged summaries are loaded.
        if (this.period == null) {
            return null;
        }

        DataUsageSummary dataUsageSummary = null;
        // The current summary is the last element of the list sortByOrder returns; an empty merged
        // list leaves the result null.
        List<DataUsageSummary> dataUsageSummaries = DataUsageSummary.sortByOrder(getDataUsageSummariesMerged());
        if (dataUsageSummaries != null && dataUsageSummaries.size() > 0) {
            dataUsageSummary = dataUsageSummaries.get(dataUsageSummaries.size() - 1);
        }
        return dataUsageSummary;
    }

    /**
     * Returns null for a null argument or when there are fewer than two merged summaries.
     */
    public DataUsageSummary getPreviousDataUsageSummary(DataUsageSummary dataUsageSummary) {
        if (dataUsageSummary == null || !hasMultipleBundle()) {
            return null;
        }

        List<DataUsageSummary> dataUsageSummaries = DataUsageSummary.sortByOrder(getDataUsageSummariesMerged());
        // Matches by order value rather than by identity, so the first summary in sorted order
        // with the same order value decides, and a match at index 0 has no predecessor. Example:
        // with orders 1, 2, 3, an argument with order 3 returns the summary with order 2.
        for (int count = 0; count < dataUsageSummaries.size(); count++) {
            if (dataUsageSummaries.get(count).getDataUsageSummaryOrder() == dataUsageSummary
                    .getDataUsageSummaryOrder()) {
                if (count == 0) {
                    return null;
                } else {
                    return dataUsageSummaries.get(count - 1);
                }
            }
        }

        return null;
    }

    public DataGroupBundle getCurrentDataGroupBundle() {
        return getDataGroupBundle(getCurrentDataUsageSummary());
    }

    public DataGroupBundle getDataGroupBundle(DataUsageSummary dataUsageSummary) {
        return DataGroupBundle.getDataGroupBundle(dataUsageSummary);
    }

    public DataGroupAdjustment getCurrentDataGroupAdjustment() {
        return getDataGroupAdjustment(getCurrentDataUsageSummary());
    }

    public DataGroupAdjustment getDataGroupAdjustment(DataUsageSummary dataUsageSummary) {
        return DataGroupAdjustment.getDataGroupAdjustment(dataUsageSummary);
    }

    /**
     * Scans the merged summaries in list order and returns the first adjustment that is not NONE;
     * an empty list, or one where no adjustment id is 1, 2 or 3, gives NONE.
     */
    public DataGroupAdjustment getDataGroupAdjustment() {
        DataGroupAdjustment dataGroupAdjustment = DataGroupAdjustment.NONE;
        for (int count = 0; count < getDataUsageSummariesMerged().size(); count++) {
            dataGroupAdjustment = DataGroupAdjustment.getDataGroupAdjustment(getDataUsageSummariesMerged()
                    .get(count));

            if (dataGroupAdjustment != DataGroupAdjustment.NONE) {
                return dataGroupAdjustment;
            }
        }

        return DataGroupAdjustment.NONE;
    }

    /**
     * Here unlimited means the included quantity equals the marker exactly; the adjusted variant
     * below also accepts any larger quantity.
     */
    public boolean isUnlimited(DataUsageSummary dataUsageSummary) {
        return dataUsageSummary.getIncludedQtyBytes() != null
                && dataUsageSummary.getIncludedQtyBytes().equals(UNLIMITED_QTY_BYTES);
    }

    public boolean isUnlimitedAjust(DataUsageSummary dataUsageSummary) {
        return dataUsageSummary.getIncludedQtyBytes() != null
                && dataUsageSummary.getIncludedQtyBytes()
                        .compareTo(UNLIMITED_QTY_BYTES) >= 0;
    }

    /**
     * hasProgress is evaluated first because it rejects a null current summary before the
     * percentage reads its quantities.
     */
    public boolean hasAddOnMessage() {
        DataUsageSummary summary = getCurrentDataUsageSummary();

        return hasProgress(summary)
                && PersonasUtils.getPercentage(summary.getUsedQtyBytes(), summary.getIncludedQtyBytes()) >= Constants.UsageUnit.THRESHOLD_ADD_ON;
    }

    /**
     * Counts merged summaries only; hasMultipleProgress further requires exactly two.
     */
    public boolean hasMultipleBundle() {
        return getDataUsageSummariesMerged().size() >= 2;
    }

    /**
     * True only for a non-null summary that is neither ADJUST2 nor PPU and whose included quantity
     * does not mark unlimited. With an adjustment, unlimited means at or above the marker; without
     * one, it means exact equality. Example: an ADJUST1 bloc summary whose included quantity
     * exceeds the marker has no progress, while the same summary with no adjustment has progress,
     * since its quantity is not exactly equal to the marker.
     */
    public boolean hasProgress(DataUsageSummary dataUsageSummary) {
        return dataUsageSummary != null
                && getDataGroupAdjustment(dataUsageSummary) != DataGroupAdjustment.ADJUST2
                && getDataGroupBundle(dataUsageSummary) != DataGroupBundle.PPU
                && (getDataGroupAdjustment(dataUsageSummary) == DataGroupAdjustment.NONE
                || !isUnlimitedAjust(dataUsageSummary))
                && (getDataGroupAdjustment(dataUsageSummary) != DataGroupAdjustment.NONE
                || !isUnlimited(dataUsageSummary));
    }

    /**
     * True only when hasMultipleProgress holds and the current summary is a BLOC bundle with zero
     * bytes remaining.
     */
    public boolean hasMultipleProgressInverted() {
        if (hasMultipleProgress()) {
            DataUsageSummary summary = getCurrentDataUsageSummary();
            if (DataGroupBundle.getDataGroupBundle(summary) == DataGroupBundle.BLOC
                    && summary.getRemainingQtyBytes() == 0) {
                return true;
            }
        }

        return false;
    }

    public boolean hasMultipleProgress() {
        // Must have exactly two bundles
        // Must have the correct bundle types
        // Both last modification dates must be identical
        if (getDataUsageSummariesMerged().size() == 2) {
            // If both summaries share one order value, the previous lookup returns null. That null
            // classifies as NONE and fails the type check before any modification date is read.
            DataUsageSummary latestBundle = getCurrentDataUsageSummary();
            DataUsageSummary previousBundle = getPreviousDataUsageSummary(latestBundle);
            DataGroupBundle groupBundle1 = DataGroupBundle.getDataGroupBundle(latestBundle);
            DataGroupBundle groupBundle2 = DataGroupBundle.getDataGroupBundle(previousBundle);

            if (((groupBundle1 == DataGroupBundle.FLEXI && groupBundle2 == DataGroupBundle.BLOC) || (groupBundle1 == DataGroupBundle.BLOC && groupBundle2 == DataGroupBundle.FLEXI))
                    && latestBundle.getLastModificationDate().getFullDate()
                    .equals(previousBundle.getLastModificationDate().getFullDate())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true at the first overbundle summary in the merged list; an empty list gives false.
     */
    public boolean hasOverbundle() {
        for (DataUsageSummary dataUsageSummary : getDataUsageSummariesMerged()) {
            if (isOverbundle(dataUsageSummary)) {
                return true;
            }
        }

        return false;
    }

    /**
     * BLOC is overbundle when used exceeds included. FLEXI is overbundle when used exceeds
     * included and no flex level lies above the current one, including when there are no levels.
     * PPU is overbundle on any usage above zero. NONE, and any missing quantity, give false.
     */
    public boolean isOverbundle(DataUsageSummary dataUsageSummary) {
        boolean isOverbundle = false;

        switch (DataGroupBundle.getDataGroupBundle(dataUsageSummary)) {
            case BLOC:
                if (dataUsageSummary.getUsedQtyBytes() != null && dataUsageSummary.getIncludedQtyBytes() != null) {
                    isOverbundle = dataUsageSummary.getUsedQtyBytes() > dataUsageSummary.getIncludedQtyBytes();
                }
                break;

            case FLEXI:
                if (getCurrentNextFlexLevel(dataUsageSummary) == null && dataUsageSummary.getUsedQtyBytes() != null
                        && dataUsageSummary.getIncludedQtyBytes() != null
                        && dataUsageSummary.getUsedQtyBytes() > dataUsageSummary.getIncludedQtyBytes()) {
                    isOverbundle = true;
                }
                break;

            case PPU:
                isOverbundle = dataUsageSummary.getUsedQtyBytes() != null && dataUsageSummary.getUsedQtyBytes() > 0;
                break;

            default:
                break;
        }

        return isOverbundle;
    }

    /**
     * True only when there is exactly one merged summary and it classifies as the given bundle
     * kind.
     */
    public boolean isBundleOnly(DataGroupBundle dataGroupBundle) {
        if (getDataUsageSummariesMerged().size() != 1) {
            return false;
        }

        return DataGroupBundle.getDataGroupBundle(getCurrentDataUsageSummary()) == dataGroupBundle;
    }

    // ----------------------------------------------
    // --- Some calculation over all summary lines ---
    // ----------------------------------------------
    public long getTotalUsedQtyBytes() {
        // Sums the used bytes of the original summaries, skipping null quantities; an empty list
        // gives 0.
        long totalQty = 0;
        for (int count = 0; count < getDataUsageSummariesOriginal().size(); count++) {
            if (dataUsageSummariesOriginal.get(count).getUsedQtyBytes() != null) {
                totalQty += dataUsageSummariesOriginal.get(count).getUsedQtyBytes();
            }
        }

        return totalQty;
    }

    public Float getTotalChargedAmount() {
        Float charge = (float) 0.0;
        // The same null-skipping sum for charged amounts, accumulated as a float starting at 0.
        for (int count = 0; count < getDataUsageSummariesOriginal().size(); count++) {
            if (dataUsageSummariesOriginal.get(count).getChargedAmount() != null) {
                charge += dataUsageSummariesOriginal.get(count).getChargedAmount();
            }
        }

        return charge;
    }

    // -----------------------------------
    // --- Flexlevel manipulation tools---
    // -----------------------------------
    public DataUsageFlexLevelDetails getCurrentFlexLevel(DataUsageSummary summary) {
        // Walks the levels in sortByQtyBytes order, adding each level's size to a running total,
        // and returns the first level whose end lies beyond the used bytes. Example: levels 100,
        // 200 and 300 with 250 used. 0 + 100 is not above 250, but 100 + 200 = 300 is, so the 200
        // level is current. Null used bytes skip the walk, and the method returns null.
        DataUsageFlexLevelDetails currentFlexLevel = null;

        if (summary != null) {
            List<DataUsageFlexLevelDetails> orderedFlexLevels = DataUsageFlexLevelDetails
                    .sortByQtyBytes(getFlexLevelDetailsByDataUsageSummary(summary));

            long cumulatedQty = 0;
            for (int count = 0; count < orderedFlexLevels.size(); count++) {
                if (summary.getUsedQtyBytes() != null) {
                    if (cumulatedQty + orderedFlexLevels.get(count).getLevelQtyBytes() > summary
                            .getUsedQtyBytes()) {
                        return orderedFlexLevels.get(count);
                    } else {
                        cumulatedQty += orderedFlexLevels.get(count).getLevelQtyBytes();
                    }
                }
            }

            // If the bundle still have some flexilevel but all have been exceeded
            // we will return the last one
            if (!orderedFlexLevels.isEmpty() && summary.getUsedQtyBytes() != null && summary.getUsedQtyBytes() > 0) {
                // Example: levels 100, 200 and 300 with 700 used never exceed the running total of
                // 600, so the 300 level is returned. With no levels the result stays null.
                currentFlexLevel = orderedFlexLevels.get(orderedFlexLevels.size() - 1);
            }
        }

        return currentFlexLevel;
    }

    /**
     * Returns null when there is no current level or when no level is larger than the current one;
     * isOverbundle reads that null as usage past the last flex level.
     */
    public DataUsageFlexLevelDetails getCurrentNextFlexLevel(DataUsageSummary summary) {
        DataUsageFlexLevelDetails currentFlexLevel = getCurrentFlexLevel(summary);

        return getNextFlexLevel(summary, currentFlexLevel);
    }

    /**
     * Collects the levels strictly smaller than the given one and stops at the first that is not,
     * so it relies on the sorted list being ascending. Levels equal in size to the given one are
     * excluded. A null level gives an empty list.
     */
    public List<DataUsageFlexLevelDetails> getFlexLevelsBefore(DataUsageSummary summary,
            DataUsageFlexLevelDetails dataUsageFlexLevelDetails) {
        List<DataUsageFlexLevelDetails> flexLevelDetailsBefore = new ArrayList<DataUsageFlexLevelDetails>();

        if (dataUsageFlexLevelDetails != null) {
            List<DataUsageFlexLevelDetails> orderedFlexLevels = DataUsageFlexLevelDetails
                    .sortByQtyBytes(getFlexLevelDetailsByDataUsageSummary(summary));

            for (int i = 0; i < orderedFlexLevels.size(); i++) {
                if (orderedFlexLevels.get(i).getLevelQtyBytes() < dataUsageFlexLevelDetails.getLevelQtyBytes()) {
                    flexLevelDetailsBefore.add(orderedFlexLevels.get(i));
                } else {
                    return flexLevelDetailsBefore;
                }
            }
        }

        return flexLevelDetailsBefore;
    }

    /**
     * Returns the first level in sorted order whose size is strictly larger than the current
     * one's; a null current level, or no larger level, gives null.
     */
    public DataUsageFlexLevelDetails getNextFlexLevel( DataUsageSummary dataUsageSummary,
            DataUsageFlexLevelDetails currentDataUsageFlexLevelDetails) {
        if (currentDataUsageFlexLevelDetails != null) {
            List<DataUsageFlexLevelDetails> orderedFlexLevels = DataUsageFlexLevelDetails
                    .sortByQtyBytes(getFlexLevelDetailsByDataUsageSummary(dataUsageSummary));

            for (int i = 0; i < orderedFlexLevels.size(); i++) {
                if (orderedFlexLevels.get(i).getLevelQtyBytes() > currentDataUsageFlexLevelDetails
                        .getLevelQtyBytes()) {
                    return orderedFlexLevels.get(i);
                }
            }
        }
        return null;
    }

    /**
     * The bytes used inside the given level are the summary's used bytes minus the sizes of all
     * smaller levels, clamped at 0. Example: levels 100, 200 and 300, 250 used, current level 200.
     * Only 100 is subtracted, giving 150. Null used bytes give 0.
     */
    public long getFlexLevelUsedQtyBytes(DataUsageSummary summary,
            DataUsageFlexLevelDetails currentDataUsageFlexLevelDetails) {
        Long usedQtyBytes = summary.getUsedQtyBytes();

        if (usedQtyBytes != null) {
            // Get all flexi level before
            List<DataUsageFlexLevelDetails> flexLevelsBefore = getFlexLevelsBefore(summary,
                    currentDataUsageFlexLevelDetails);
            // remove all their qty
            for (int i = 0; i < flexLevelsBefore.size(); i++) {
                usedQtyBytes -= flexLevelsBefore.get(i).getLevelQtyBytes();
            }
        }

        // return the remaining size
        return usedQtyBytes == null || usedQtyBytes < 0 ? 0 : usedQtyBytes;
    }

    /**
     * Remaining bytes are the level size minus the bytes used inside it, clamped at 0. Example:
     * 250 used in the 200 level gives 200 - 150 = 50. With 700 used in the 300 level, 300 - 400 is
     * negative and becomes 0. A null level gives 0.
     */
    public long getFlexLevelRemainingQtyBytes(DataUsageSummary dataUsageSummary,
            DataUsageFlexLevelDetails currentDataUsageFlexLevelDetails) {
        long remainingQtyBytes = currentDataUsageFlexLevelDetails != null ? currentDataUsageFlexLevelDetails
                .getLevelQtyBytes() - getFlexLevelUsedQtyBytes(dataUsageSummary,
                        currentDataUsageFlexLevelDetails) : 0;

        return remainingQtyBytes >= 0 ? remainingQtyBytes : 0;
    }

    // ---------------------------------
    // --- ENUM for data group usages---
    // ---------------------------------
    public enum DataGroupUsage {
        // @formatter:off
        NONE, BG1, BG2, BG5, BG11, BG12, BG15, BG31, BG32, BG35;
        // @formatter:on

        public static DataGroupUsage getDataGroupUsage(com.calvalin.android.personas.rest.model.DataUsageSummary dataUsageSummary) {
            // Maps group ids 1, 2, 5, 11, 12, 15, 31, 32 and 35 to their constants; a null summary
            // or any other id gives NONE.
            if (dataUsageSummary != null) {
                if (dataUsageSummary.getDataUsageGroupId() == 1) {
                    return BG1;
                } else if (dataUsageSummary.getDataUsageGroupId() == 2) {
                    return BG2;
                } else if (dataUsageSummary.getDataUsageGroupId() == 5) {
                    return BG5;
                } else if (dataUsageSummary.getDataUsageGroupId() == 11) {
                    return BG11;
                } else if (dataUsageSummary.getDataUsageGroupId() == 12) {
                    return BG12;
                } else if (dataUsageSummary.getDataUsageGroupId() == 15) {
                    return BG15;
                } else if (dataUsageSummary.getDataUsageGroupId() == 31) {
                    return BG31;
                } else if (dataUsageSummary.getDataUsageGroupId() == 32) {
                    return BG32;
                } else if (dataUsageSummary.getDataUsageGroupId() == 35) {
                    return BG35;
                }
            }

            return NONE;
        }

        /**
         * Applies the same id mapping to this package's summary type; the two overloads must stay
         * in step so that both models classify alike.
         */
        public static DataGroupUsage getDataGroupUsage(DataUsageSummary dataUsageSummary) {
            if (dataUsageSummary != null) {
                if (dataUsageSummary.getDataUsageGroupId() == 1) {
                    return BG1;
                } else if (dataUsageSummary.getDataUsageGroupId() == 2) {
                    return BG2;
                } else if (dataUsageSummary.getDataUsageGroupId() == 5) {
                    return BG5;
                } else if (dataUsageSummary.getDataUsageGroupId() == 11) {
                    return BG11;
                } else if (dataUsageSummary.getDataUsageGroupId() == 12) {
                    return BG12;
                } else if (dataUsageSummary.getDataUsageGroupId() == 15) {
                    return BG15;
                } else if (dataUsageSummary.getDataUsageGroupId() == 31) {
                    return BG31;
                } else if (dataUsageSummary.getDataUsageGroupId() == 32) {
                    return BG32;
                } else if (dataUsageSummary.getDataUsageGroupId() == 35) {
                    return BG35;
                }
            }

            return NONE;
        }

        /**
         * Roaming means group BG5, BG15 or BG35; a null summary maps to NONE and so is never
         * roaming.
         */
        public static boolean isRoaming(DataUsageSummary dataUsageSummary) {
            DataGroupUsage dataGroupUsage = getDataGroupUsage(dataUsageSummary);
            return dataGroupUsage == BG5 || dataGroupUsage == BG15 || dataGroupUsage == BG35;
        }

        public static boolean isRoaming(com.calvalin.android.personas.rest.model.DataUsageSummary dataUsageSummary) {
            DataGroupUsage dataGroupUsage = getDataGroupUsage(dataUsageSummary);
            return dataGroupUsage == BG5 || dataGroupUsage == BG15 || dataGroupUsage == BG35;
        }
    }

    // ---------------------------------
    // --- ENUM for data group bundles---
    // ---------------------------------
    public enum DataGroupBundle {
        // @formatter:off
        NONE, PPU, BLOC, FLEXI;

        /**
         * A null summary is handled here: its usage is NONE, so the switch returns NONE before any
         * quantity is read. BG1, BG11 and BG31 are BLOC only with a non-null, non-zero included
         * quantity, and PPU otherwise. BG2, BG12 and BG32 are FLEXI, and the roaming groups are
         * always PPU.
         */
        public static DataGroupBundle getDataGroupBundle(com.calvalin.android.personas.rest.model.DataUsageSummary dataUsageSummary) {
            switch (DataGroupUsage.getDataGroupUsage(dataUsageSummary)) {
            case BG1:
            case BG11:
            case BG31:
                if (dataUsageSummary.getIncludedQtyBytes() != null && dataUsageSummary.getIncludedQtyBytes() != 0) {
                    return BLOC;
                } else {
                    return PPU;
                }
            case BG2:
            case BG12:
            case BG32:
                return FLEXI;
            case BG5:
            case BG15:
            case BG35:
                return PPU;
            case NONE:
            default:
                return NONE;
            }
        }

        /**
         * The same rules as the overload above, for this package's summary type; isOverbundle and
         * the progress checks depend on this overload.
         */
        public static DataGroupBundle getDataGroupBundle(DataUsageSummary dataUsageSummary) {
            switch (DataGroupUsage.getDataGroupUsage(dataUsageSummary)) {
            case BG1:
            case BG11:
            case BG31:
                if (dataUsageSummary.getIncludedQtyBytes() != null && dataUsageSummary.getIncludedQtyBytes() != 0) {
                    return BLOC;
                } else {
                    return PPU;
                }
            case BG2:
            case BG12:
            case BG32:
                return FLEXI;
            case BG5:
            case BG15:
            case BG35:
                return PPU;
            case NONE:
            default:
                return NONE;
            }
            // @formatter:on
        }
    }

    // ---------------------------------
    // Enum to manipulate adjustments
    // ---------------------------------
    public enum DataGroupAdjustment {
        NONE, ADJUST1, ADJUST2, ADJUST3;

        /**
         * Adjustment ids 1, 2 and 3 map to ADJUST1, ADJUST2 and ADJUST3; a null summary or any
         * other id gives NONE.
         */
        public static DataGroupAdjustment getDataGroupAdjustment(DataUsageSummary dataUsageSummary) {
            if (dataUsageSummary != null) {
                if (dataUsageSummary.getAdjustmentId() == 1) {
                    return ADJUST1;
                } else if (dataUsageSummary.getAdjustmentId() == 2) {
                    return ADJUST2;
                } else if (dataUsageSummary.getAdjustmentId() == 3) {
                    return ADJUST3;
                }
            }

            return NONE;
        }
    }
}

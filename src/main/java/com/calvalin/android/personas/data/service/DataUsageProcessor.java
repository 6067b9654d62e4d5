/*
 * Reads stored usage data for a period and refreshes it from the web service. getConsommation asks
 * MetaProcessor whether a refresh is allowed and fetches the current period. When that period no
 * longer matches the stored one, it fetches the previous period as well, and updateContentProvider
 * then replaces the stored rows and records the refresh. getPeriodInfo reads a period by order
 * with its summaries, daily details and flex details, and mergeInfo builds display lists from
 * them. mImsi, mMetaProcessor and mLastRefresh are set by getConsommation and read by
 * updateContentProvider, so the latter depends on the former having run first.
 */
package com.calvalin.android.personas.data.service;

import android.content.Context;

import com.calvalin.android.personas.data.Constants;
import com.calvalin.android.personas.data.rest.RestMethodResult;
import com.calvalin.android.personas.data.utils.DatabaseOpenHelper;
import com.calvalin.android.personas.data.utils.DateHelper;
import com.calvalin.android.personas.model.DataUsageDetails;
import com.calvalin.android.personas.model.DataUsageFlexLevelDetails;
import com.calvalin.android.personas.model.DataUsageSummary;
import com.calvalin.android.personas.model.Message;
import com.calvalin.android.personas.model.Period;
import com.calvalin.android.personas.model.PeriodInfo;
import com.calvalin.android.personas.model.RefreshInformation;
import com.calvalin.android.personas.rest.model.DataUsagePeriod;
import com.calvalin.android.personas.rest.model.WirelessInternetDataUsage;
import com.calvalin.android.personas.util.PersonasUtils;
import com.calvalin.android.personas.util.PlatformUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataUsageProcessor extends BaseWebProcessor<WirelessInternetDataUsage> {

    /**
     * Created anew by each getConsommation call and reused by updateContentProvider for
     * notifications and refresh bookkeeping.
     */
    private MetaProcessor mMetaProcessor;

    /**
     * Refresh record read before new data is saved, so updateContentProvider can hand the previous
     * refresh state to addNotificationQueue.
     */
    private RefreshInformation mLastRefresh;
    /**
     * First period after the reversal in the last update that carried no error message; it stays
     * null until such an update completes.
     */
    private DataUsagePeriod currentUsagePeriode;
    private String mImsi;

    public DataUsageProcessor(Context context) {
        super(context);
    }

    public DataUsagePeriod getCurrentUsagePeriode() {
        return currentUsagePeriode;
    }

    public List<Message> getMessages() {
        // Returns the messages saved by the last update, whether or not they included an error.
        return PersonasDatabaseOpenHelper.getInstance(getContext()).getList(Message.class);
    }

    public PeriodInfo getCurrentPeriodInfo() {
        return getPeriodInfo(0);
    }

    /**
     * periodOrder counts back from the current period: 0 is the current period and 1 the one
     * before, because getPeriodByOrder negates it. When no period matches, the three fetches
     * return empty lists, so the result holds a null period and empty lists rather than being
     * null. The period's summaries are queried once directly and once more inside each of the two
     * detail fetches.
     */
    public PeriodInfo getPeriodInfo(int periodOrder) {
        PeriodInfo pi = new PeriodInfo();

        // Period
        pi.setPeriod(getPeriodByOrder(periodOrder));
        if (pi.getPeriod() != null) {
            // The refresh record is looked up by the imsi stored with the period, not by the
            // device's current one.
            pi.setLastRefresh(new MetaProcessor(getContext()).getRefreshInformation(pi.getPeriod().getImsi()));
        }

        // Get usage info
        pi.setDataUsageSummariesOriginal(getDataUsageSummariesByPeriod(pi.getPeriod()));
        pi.setDailyUsageOriginal(getDataUsageDetailsByPeriod(pi.getPeriod()));
        pi.setFlexLevelDetailsOriginal(getFlexLevelDetailsByPeriod(pi.getPeriod()));

        // Must follow the three setters, since mergeInfo only reads the Original lists and fills
        // the Merged ones.
        mergeInfo(pi);

        return pi;
    }

    /**
     * Merge usage info to display only what is needed to the caller.
     */
    private void mergeInfo(PeriodInfo pi) {
        // Build a merged version of usage info
        // Send each Summary to get associated Details
        for(int summaryIndex=0;summaryIndex<pi.getDataUsageSummariesOriginal().size();summaryIndex++) {
            // Each summary goes into the merged list as a new object built from the original, as
            // do its matching details and flex details, so later merging changes these new objects
            // rather than the instances in the Original lists.
            DataUsageSummary summary = new DataUsageSummary(pi.getDataUsageSummariesOriginal().get(summaryIndex));
            pi.getDataUsageSummariesMerged().add(summary);

            for(int detailIndex=0;detailIndex<pi.getDailyUsageOriginal().size();detailIndex++) {
                DataUsageDetails detail = pi.getDailyUsageOriginal().get(detailIndex);
                if (detail.getDataUsageSummaryId() == summary.getId()) {
                    // Roaming is decided by the parent summary, so all details of one summary land
                    // in the same list.
                    if (PeriodInfo.DataGroupUsage.isRoaming(summary)) {
                        pi.getDailyUsageRoamingMerged().add(new DataUsageDetails(pi.getDailyUsageOriginal().get(detailIndex)));
                    } else {
                        pi.getDailyUsageMerged().add(new DataUsageDetails(pi.getDailyUsageOriginal().get(detailIndex)));
                    }
                }
            }

            for(int flexIndex=0;flexIndex<pi.getFlexLevelDetailsOriginal().size();flexIndex++) {
                DataUsageFlexLevelDetails detailFlex = pi.getFlexLevelDetailsOriginal().get(flexIndex);
                if (detailFlex.getDataUsageSummaryId() == summary.getId()) {
                    pi.getFlexLevelDetailsMerged().add(new DataUsageFlexLevelDetails(pi.getFlexLevelDetailsOriginal().get(flexIndex)));
                }
            }
        }

        // Merge DataUsageDetails by Date
        pi.setDailyUsageMerged(mergeDataUsageDetailsByDate(pi.getDailyUsageMerged()));
        // Roaming and non-roaming days are merged separately, so one day can appear in both lists.
        pi.setDailyUsageRoamingMerged(mergeDataUsageDetailsByDate(pi.getDailyUsageRoamingMerged()));

        // Merge Roaming Summaries (send all Roaming amount to first occurrence)

        // Find first Roaming occurence
        DataUsageSummary firstRoamingSummary = null;
        // After this pass at most one roaming summary remains. Each later roaming summary is added
        // into the first one and removed, and the index steps back so the next element is not
        // skipped; for example, A, R1, B, R2 becomes A, R1 (holding R2), B.
        for(int summaryIndex=0;summaryIndex<pi.getDataUsageSummariesMerged().size();summaryIndex++) {
            DataUsageSummary summary = pi.getDataUsageSummariesMerged().get(summaryIndex);
            if (PeriodInfo.DataGroupUsage.isRoaming(summary)) {
                if (firstRoamingSummary == null) {
                    firstRoamingSummary = summary;
                } else {
                    // Merge current summary to first
                    firstRoamingSummary.add(summary);
                    pi.getDataUsageSummariesMerged().remove(summaryIndex);
                    summaryIndex--;
                }
            }
        }


        // Merge Roaming Summaries (send Roaming charged amount to last non roaming occurrence)

        // Send Roaming to last occurence
        for(int summaryIndex=0;summaryIndex<pi.getDataUsageSummariesMerged().size();summaryIndex++) {
            // The remaining roaming summary hands its charged amount to the last non-roaming
            // summary in the list and is dropped; if there is no non-roaming summary, it stays.
            // Continuing the example, A, R, B becomes A, B, with R's charged amount added to B.
            DataUsageSummary summary = pi.getDataUsageSummariesMerged().get(summaryIndex);
            if (PeriodInfo.DataGroupUsage.isRoaming(summary)) {
                DataUsageSummary lastMatch = null;

                // Scan backward
                for(int backwardIndex=pi.getDataUsageSummariesMerged().size()-1;backwardIndex>=0;backwardIndex--) {
                    if (summaryIndex != backwardIndex && !PeriodInfo.DataGroupUsage.isRoaming(pi.getDataUsageSummariesMerged().get(backwardIndex))) {
                        lastMatch = pi.getDataUsageSummariesMerged().get(backwardIndex);
                        break;
                    }
                }

                if (lastMatch != null) {
                    lastMatch.addChargedAmount(summary);
                    pi.getDataUsageSummariesMerged().remove(summary);
                    // Steps back because the removal shifted the next summary into this position.
                    summaryIndex--;
                }
            }
        }


        // Merge Bundles
        for(int summaryIndex=0;summaryIndex<pi.getDataUsageSummariesMerged().size()-1;summaryIndex++) {
            // Pairs each summary with the next one; each PPU summary directly after a FLEXI one is
            // folded into it. For example, FLEXI, PPU, PPU, X becomes FLEXI (with both PPU amounts), X.
            DataUsageSummary summaryPrevious = pi.getDataUsageSummariesMerged().get(summaryIndex);
            DataUsageSummary summaryCurrent = pi.getDataUsageSummariesMerged().get(summaryIndex+1);

            PeriodInfo.DataGroupBundle bundlePrevious =  PeriodInfo.DataGroupBundle.getDataGroupBundle(summaryPrevious);
            PeriodInfo.DataGroupBundle bundleCurrent =  PeriodInfo.DataGroupBundle.getDataGroupBundle(summaryCurrent);

            if (bundleCurrent == PeriodInfo.DataGroupBundle.PPU
                    && bundlePrevious == PeriodInfo.DataGroupBundle.FLEXI) {
                summaryPrevious.add(summaryCurrent);
                pi.getDataUsageSummariesMerged().remove(summaryIndex+1);
                // Step back so the summary shifted in is paired with the same FLEXI one.
                summaryIndex--;
            }

        }


    }

    /**
     * Sorting first puts same-day entries next to each other, which the inner loop relies on,
     * since it stops at the first entry of another day. Each run of same-day entries is added into
     * its first entry and the rest are removed, so D1a, D1b, D2 becomes D1a (holding D1b), D2. The
     * list returned by sortByDate is the one modified and returned.
     */
    private List<DataUsageDetails> mergeDataUsageDetailsByDate(List<DataUsageDetails> details) {
        details = DataUsageDetails.sortByDate(details, true);

        for(int detailIndex=0;detailIndex<details.size();detailIndex++) {

            DataUsageDetails detailMaster = details.get(detailIndex);
            for(int detailForwardIndex=detailIndex+1;detailForwardIndex<details.size();detailForwardIndex++) {
                DataUsageDetails detailFrom = details.get(detailForwardIndex);

                if (DateHelper.sameDay(
                        detailMaster.getDate().getFullDate(),
                        detailFrom.getDate().getFullDate())) {

                    detailMaster.add(detailFrom);
                    details.remove(detailForwardIndex);
                    detailForwardIndex--;
                } else {
                    break;
                }
            }
        }

        return details;
    }

    public Period getCurrentPeriod() {
        return getPeriodByOrder(0);
    }

    /**
     * Periods are saved with order 0, -1, -2 and so on, so the positive periodOrder is negated for
     * the lookup: 0 finds the current period and 1 the one saved second.
     */
    public Period getPeriodByOrder(int periodOrder) {
        return PersonasDatabaseOpenHelper.getInstance(getContext()).getFirst(Period.class,
                new DatabaseOpenHelper.WhereClause("periodOrder", DatabaseOpenHelper.WhereClause.Comparator.EQUAL,
                        periodOrder * -1));
    }


    /**
     * Return the list of DataUsageSummary for the given Period.
     */
    public List<DataUsageSummary> getDataUsageSummariesByPeriod(Period period) {
        // A missing period yields an empty list, so getPeriodInfo can go on when nothing is
        // stored; the details and flex overloads below do the same.
        if (period == null) {
            return new ArrayList<DataUsageSummary>();
        } else {
            return getDataUsageSummariesByPeriod(period.getId());
        }
    }

    public List<DataUsageSummary> getDataUsageSummariesByPeriod(int periodId) {
        PersonasDatabaseOpenHelper ph = PersonasDatabaseOpenHelper.getInstance(getContext());

        return ph.getList(DataUsageSummary.class,
                new DatabaseOpenHelper.WhereClause("periodId", DatabaseOpenHelper.WhereClause.Comparator.EQUAL,
                        periodId));
    }

    public List<DataUsageDetails> getDataUsageDetailsByPeriod(Period period) {
        if (period == null) {
            return new ArrayList<DataUsageDetails>();
        } else {
            return getDataUsageDetailsByPeriod(period.getId());
        }
    }

    /**
     * Details are gathered summary by summary, so the list follows the order of the summary query;
     * the flex variant below works the same way.
     */
    public List<DataUsageDetails> getDataUsageDetailsByPeriod(int periodId) {
        List<DataUsageDetails> details = new ArrayList<DataUsageDetails>();

        List<DataUsageSummary> summaries = getDataUsageSummariesByPeriod(periodId);

        for (DataUsageSummary dus : summaries) {
            details.addAll(getDataUsageDetailsByDataUsageSummary(dus.getId()));
        }

        return details;

    }

    public List<DataUsageDetails> getDataUsageDetailsByDataUsageSummary(int dataUsageSummaryId) {
        PersonasDatabaseOpenHelper ph = PersonasDatabaseOpenHelper.getInstance(getContext());

        return ph.getList(DataUsageDetails.class,
                new DatabaseOpenHelper.WhereClause("dataUsageSummaryId",
                        DatabaseOpenHelper.WhereClause.Comparator.EQUAL, dataUsageSummaryId));
    }

    public List<DataUsageFlexLevelDetails> getFlexLevelDetailsByPeriod(Period period) {
        if (period == null) {
            return new ArrayList<DataUsageFlexLevelDetails>();
        } else {
            return getFlexLevelDetailsByPeriod(period.getId());
        }
    }

    public List<DataUsageFlexLevelDetails> getFlexLevelDetailsByPeriod(int periodId) {
        List<DataUsageFlexLevelDetails> details = new ArrayList<DataUsageFlexLevelDetails>();

        List<DataUsageSummary> summaries = getDataUsageSummariesByPeriod(periodId);

        for (DataUsageSummary dus : summaries) {
            details.addAll(getFlexLevelDetailsByDataUsageSummary(dus.getId()));
        }

        return details;
    }

    public List<DataUsageFlexLevelDetails> getFlexLevelDetailsByDataUsageSummary(int dataUsageSummaryId) {
        PersonasDatabaseOpenHelper ph = PersonasDatabaseOpenHelper.getInstance(getContext());

        return ph.getList(DataUsageFlexLevelDetails.class,
                new DatabaseOpenHelper.WhereClause("dataUsageSummaryId",
                        DatabaseOpenHelper.WhereClause.Comparator.EQUAL, dataUsageSummaryId));
    }

    /**
     * Fetch the usage of the current period from the Web Service; when the period differs from the
     * stored one, the previous period is fetched too. The database is then updated.
     *
     * @return 200 on success or when no refresh is allowed yet, -1 otherwise
     */
    public int getConsommation() {
        int toReturn = 0;

        mImsi = PlatformUtils.getIMSI(getContext());

        // A missing or blank imsi fails before any database or network access.
        if (mImsi == null || mImsi.trim().equals("")) {
            return Constants.StatusCode.FAIL;
        }

        try {
            mMetaProcessor = new MetaProcessor(getContext());
            mLastRefresh = mMetaProcessor.getRefreshInformation(mImsi);

            // Refuse refresh if not allowed yet
            if (!mMetaProcessor.canRefresh(mImsi)) {
                // When a refresh is not allowed yet, stored data is left as is and success is
                // returned, so callers cannot tell this apart from a completed refresh.
                return Constants.StatusCode.SUCCESS;
            }

            // check if new period => 2 Web Services
            RestMethodResult<WirelessInternetDataUsage> result = get(WirelessInternetDataUsage.class, URI.create(String.format(PersonasUtils.getWebServiceURI(), mImsi, "0", "1", "1")));

            if (result != null) {
                boolean askForPreviousPeriod = false;
                Period currentPeriod = getCurrentPeriod();

                // The null check comes first so the date comparisons never run on a missing
                // period, and isEmpty guards get(0). A start or end date that differs from the
                // first returned period means a new period began, so the previous one is fetched
                // too.
                askForPreviousPeriod = (currentPeriod == null
                    || result.getResource().getPeriods().isEmpty()
                    || !currentPeriod.getStartDate().isSameDate(result.getResource().getPeriods().get(0).getStartDate()) // Start Date is different
                    || !currentPeriod.getEndDate().isSameDate(result.getResource().getPeriods().get(0).getEndDate()) // End Date is different
                );

                RestMethodResult<WirelessInternetDataUsage> resultSpecific = null;

                if (askForPreviousPeriod) {
                    resultSpecific = get(WirelessInternetDataUsage.class,
                            URI.create(String.format(PersonasUtils.getWebServiceURI(), mImsi, "-1", "2", "0")));

                    // A failed second fetch returns before updateContentProvider, so the database
                    // keeps its old data.
                    if (resultSpecific == null) {
                        return Constants.StatusCode.FAIL;
                    }
                }

                // Update Database
                updateContentProvider(result, resultSpecific);

                toReturn = Constants.StatusCode.SUCCESS;

            } else {
                toReturn = Constants.StatusCode.FAIL;
            }

        } catch (Exception e) {
            // Exceptions, including any thrown while updating the database, become FAIL without
            // being logged.
            toReturn = Constants.StatusCode.FAIL;
        }

        return toReturn;
    }

    /**
     * resultSpecific is null when the period is unchanged. That decides whether only the current
     * period's rows or all period rows are deleted before the new ones are saved.
     */
    private void updateContentProvider(RestMethodResult<WirelessInternetDataUsage> result,
                                       RestMethodResult<WirelessInternetDataUsage> resultSpecific) {

		PersonasDatabaseOpenHelper ph = PersonasDatabaseOpenHelper.getInstance(getContext());

        // Merge responses into one
        WirelessInternetDataUsage resource = new WirelessInternetDataUsage();
        List<RestMethodResult<WirelessInternetDataUsage>> listResults = new ArrayList<RestMethodResult<WirelessInternetDataUsage>>();
        // The previous-period response is merged before the current one; null entries are skipped,
        // so a single response is merged alone.
        listResults.add(resultSpecific);
        listResults.add(result);

        for (int index = 0; index < listResults.size(); index++) {
            if (listResults.get(index) != null) {
                resource.merge(listResults.get(index).getResource());
            }
        }

        // If an error occurs, do not update data
        boolean error = false;
        // One message with severity "error" blocks every data change below, though the messages
        // themselves are still stored.
        for (int i = 0; i < resource.getMessages().size(); i++) {
            if (resource.getMessages().get(i).getSeverity().equals("error")) {
                error = true;
            }
        }

        // Messages are replaced on each update whether or not an error was found, so getMessages
        // shows the latest response's messages.
        ph.delete(Message.class);
		ph.save(Message.class, Message.getInstances(0, resource.getMessages()));

        if (!error) {

            DataUsagePeriod usagePeriod = null;

            // Reverse the period order before saving
            Collections.reverse(resource.getPeriods());

            resource.setPeriods(resource.getPeriods());

            for (int i = 0; i < resource.getPeriods().size(); i++) {
                resource.getPeriods().get(i).setSummaries(resource.getPeriods().get(i).getSummaries());
            }

            // usagePeriod is the first period after the reversal, or null when the response had
            // none; it feeds notifications, the refresh record and currentUsagePeriode.
            if (resource.getPeriods().size() > 0) {
                usagePeriod = resource.getPeriods().get(0);
            }

            // Determine Notification
            // Apply notification rules
            mMetaProcessor.addNotificationQueue(usagePeriod, mLastRefresh);

            // The stored current period and its rows are read and deleted before any new period is
            // saved, while order 0 still points at the old rows; older periods are kept in this
            // branch.
            if (resultSpecific == null) {
                // Same period: only the current period data is replaced
                PeriodInfo pi = getCurrentPeriodInfo();

                if (pi != null) {
                    if (pi.getPeriod() != null) {
                        ph.delete(Period.class, pi.getPeriod().getId());
                    }

                    // Delete
                    for (int is = 0; is < pi.getDataUsageSummariesOriginal().size(); is++) {
                        ph.delete(DataUsageSummary.class, pi.getDataUsageSummariesOriginal().get(is).getId());
                    }

                    // Delete Details
                    for (int id = 0; id < pi.getDailyUsageOriginal().size(); id++) {
                        ph.delete(DataUsageDetails.class, pi.getDailyUsageOriginal().get(id).getId());
                    }

                    // Delete Flex Details
                    for (int id = 0; id < pi.getFlexLevelDetailsOriginal().size(); id++) {
                        ph.delete(DataUsageFlexLevelDetails.class, pi.getFlexLevelDetailsOriginal().get(id).getId());
                    }

                }


            } else {
                // We remove every period / summaries / details.
                ph.delete(Period.class);

                ph.delete(DataUsageDetails.class);

                ph.delete(DataUsageFlexLevelDetails.class);

                ph.delete(DataUsageSummary.class);
            }

            // Each saved period gets the next lower order (0, -1, -2), so the first period after
            // the reversal becomes what getPeriodByOrder(0) returns.
            int order = 0;

            for (int currentPeriod = 0; currentPeriod < resource.getPeriods().size(); currentPeriod++) {
                Period newPeriod = new Period(0, resource.getPeriods().get(currentPeriod), order--);

                // Il faut commencer par remplir la table usage period sinon on ne peut pas associer les data summary avec leur usagePerdiod
                newPeriod = ph.save(Period.class, newPeriod);

                // /////////////Insertion des data Summary/////////////
                if (resource.getPeriods().get(currentPeriod).getSummaries() == null) {
                    continue;
                }

                int summaryOrder = 0;
                for (int currentSummary = 0; currentSummary < resource.getPeriods().get(currentPeriod).getSummaries().size(); currentSummary++) {

                    com.calvalin.android.personas.rest.model.DataUsageSummary summary = resource.getPeriods().get(currentPeriod).getSummaries()
                            .get(currentSummary);
                    // The summary returned by save supplies the id that links the daily and flex
                    // rows created below; summaryOrder keeps the response order 0, 1, 2.
                    DataUsageSummary currentUsageSummary = ph.save(DataUsageSummary.class, new DataUsageSummary(0, newPeriod.getId(), summary, summaryOrder++));

                    /////////////Insertion des dailyData/////////////
                    if (summary.getDailyUsage() != null) {
                        ph.save(DataUsageDetails.class, DataUsageDetails.newInstance(0, currentUsageSummary.getId(), summary.getDailyUsage()));
                    }

                    /////////////Insertion des Flex/////////////
                    if (summary.getFlexLevelDetails() != null) {
                        ph.save(DataUsageFlexLevelDetails.class, DataUsageFlexLevelDetails.newInstance(0, currentUsageSummary.getId(), summary.getFlexLevelDetails()));
                    }
                }
            }

            // The refresh record and currentUsagePeriode change only when the response had no
            // error message, so after an error canRefresh is still governed by the previous
            // record.
            mMetaProcessor.setRefreshInformation(usagePeriod, mImsi);
            currentUsagePeriode = usagePeriod;
        }
    }

}

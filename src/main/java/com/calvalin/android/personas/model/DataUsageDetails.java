/*
 * Holds one usage record of a data usage summary: a DateUnformat day, bytes used and the amount
 * charged, keyed by a DataObject id and the summary id. Records are built from the REST model
 * singly or as a list through newInstance, copied with the copy constructor, summed with add and
 * ordered with sortByDate.
 */
package com.calvalin.android.personas.model;

import com.calvalin.android.personas.data.model.DataObject;
import com.calvalin.android.personas.data.utils.DateUnformat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataUsageDetails extends DataObject {


    public interface Fields {
        String dataUsageSummaryId = "dataUsageSummaryId";}
    private int dataUsageSummaryId;
    private DateUnformat date;
    private long usedQtyBytes;
    private float chargedAmount;

    public static List<DataUsageDetails> newInstance(int id, int dataUsageSummaryId, List<com.calvalin.android.personas.rest.model.DataUsageDetails> dataUsageDetailsList)
    {
        // A null or empty source list yields a new empty list rather than null.
        if(dataUsageDetailsList==null || dataUsageDetailsList.isEmpty())
            return new ArrayList<>();
        List<DataUsageDetails> dataUsageDetailsListRet = new ArrayList<>();
        for(int i = 0 ; i < dataUsageDetailsList.size(); i++ ){
            // Every record gets the same id and summary id passed in.
            dataUsageDetailsListRet.add(new DataUsageDetails(id, dataUsageSummaryId, dataUsageDetailsList.get(i)));
        }
        return dataUsageDetailsListRet;

    }

    public DataUsageDetails(int id, int dataUsageSummaryId, com.calvalin.android.personas.rest.model.DataUsageDetails dataUsageDetails)
    {
        // Takes the date, used bytes and charged amount from the REST object; a null source throws
        // NullPointerException.
        this(id, dataUsageSummaryId, dataUsageDetails.getDate(), dataUsageDetails.getUsedQtyBytes(), dataUsageDetails.getChargedAmount());
    }

    public DataUsageDetails()
    {
        // Id 0 with default fields; the date stays null.
        super(0);
    }
    public DataUsageDetails(DataUsageDetails dataUsageDetails) {
        // Field-by-field copy; the DateUnformat reference is shared, not cloned.
        this(dataUsageDetails.getId(), dataUsageDetails.getDataUsageSummaryId(), dataUsageDetails.getDate(), dataUsageDetails.getUsedQtyBytes(), dataUsageDetails.getChargedAmount());
    }

    public DataUsageDetails(int id, int dataUsageSummaryId, DateUnformat date, long usedQtyBytes, float chargedAmount) {
        super(id);
        setDataUsageSummaryId(dataUsageSummaryId);
        setDate(date);
        setUsedQtyBytes(usedQtyBytes);
        setChargedAmount(chargedAmount);
    }

    public int getDataUsageSummaryId() {
        return dataUsageSummaryId;
    }

    public void setDataUsageSummaryId(int dataUsageSummaryId) {
        this.dataUsageSummaryId = dataUsageSummaryId;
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
    /**
     * Adds the other record's charged amount and bytes into this one; id, summary id and date are
     * left unchanged.
     */
    public void add(DataUsageDetails dataUsageDetails){
        chargedAmount+=dataUsageDetails.chargedAmount;
        usedQtyBytes+=dataUsageDetails.usedQtyBytes;
    }
    public static List<DataUsageDetails> sortByDate(List<DataUsageDetails> dataUsageDetailsList, final boolean isAscending)
    {
        // A null list gives a new empty list; otherwise the given list is sorted in place and
        // returned.
        if(dataUsageDetailsList==null)
            return new ArrayList<>();
        Collections.sort(dataUsageDetailsList, new Comparator<DataUsageDetails>() {
            @Override
            public int compare(DataUsageDetails lhs, DataUsageDetails rhs)
            {
                // Compares full dates, negating for descending order, so -1 becomes 1; a record
                // with a null date makes the sort throw.
                int returnValue = lhs.getDate().getFullDate().compareTo(rhs.getDate().getFullDate());
                if(!isAscending)
                    returnValue = returnValue*-1;
                return returnValue ;
            }
        });

        return dataUsageDetailsList;
    }
}

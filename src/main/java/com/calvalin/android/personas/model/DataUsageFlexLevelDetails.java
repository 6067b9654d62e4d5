/*
 * Holds one level of a data usage summary: a level size in bytes and a boxed charged amount, tied
 * to a summary id. Lists are built from the REST model with newInstance, copied field by field,
 * and ordered by level size with sortByQtyBytes.
 */
package com.calvalin.android.personas.model;

import com.calvalin.android.personas.data.model.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataUsageFlexLevelDetails  extends DataObject {


    public interface Fields { String dataUsageSummaryId = "dataUsageSummaryId"; }


    private int dataUsageSummaryId;
    private long levelQtyBytes;
    /**
     * Boxed Float, so it may be null, which the long byte field cannot be.
     */
    private Float chargedAmount;

    public static List<DataUsageFlexLevelDetails> sortByQtyBytes(List<DataUsageFlexLevelDetails> list){
        // A null list gives a new empty list; otherwise the list is sorted in place and the same
        // list is returned.
        if(list==null)
            return new ArrayList<>();
        Collections.sort(list, new Comparator<DataUsageFlexLevelDetails>(){

            @Override
            public int compare(DataUsageFlexLevelDetails d1 , DataUsageFlexLevelDetails d2  )
            {
                // Ascending by level size, using < and > so no long difference is cast to int;
                // equal sizes keep their relative order because Collections.sort is stable.
                if(d1.getLevelQtyBytes()<d2.getLevelQtyBytes())
                    return -1;
                if(d1.getLevelQtyBytes()>d2.getLevelQtyBytes())
                    return 1;
                return 0;
            }
        });

        return list;

    }
    public static List<DataUsageFlexLevelDetails> newInstance(int id, int dataUsageSummaryId, List<com.calvalin.android.personas.rest.model.DataUsageFlexLevelDetails> dataUsageFlexLevelDetailsList)
    {
        // Null or empty input yields a new empty list; each element gets the same id and summary
        // id.
        if(dataUsageFlexLevelDetailsList==null || dataUsageFlexLevelDetailsList.isEmpty())
            return new ArrayList<>();
        List<DataUsageFlexLevelDetails> dataUsageFlexLevelDetailsListRet = new ArrayList<>();
        for(int i = 0 ; i < dataUsageFlexLevelDetailsList.size(); i++ ){
            dataUsageFlexLevelDetailsListRet.add(new DataUsageFlexLevelDetails(id, dataUsageSummaryId, dataUsageFlexLevelDetailsList.get(i)));
        }
        return dataUsageFlexLevelDetailsListRet;

    }
    public DataUsageFlexLevelDetails() {
        // Id 0 with default fields and a null charged amount.
        super(0);
    }

    public DataUsageFlexLevelDetails(int id, int dataUsageSummaryId,  com.calvalin.android.personas.rest.model.DataUsageFlexLevelDetails dataUsageFlexLevelDetails)
    {
        // Copies the level size and charged amount from the REST object; a null source throws.
        this(id, dataUsageSummaryId , dataUsageFlexLevelDetails.getLevelQtyBytes(), dataUsageFlexLevelDetails.getChargedAmount());
    }

    public DataUsageFlexLevelDetails(DataUsageFlexLevelDetails dataUsageFlexLevelDetails) {
        // Field-by-field copy that keeps the id and summary id.
        this(dataUsageFlexLevelDetails.getId(), dataUsageFlexLevelDetails.getDataUsageSummaryId(), dataUsageFlexLevelDetails.getLevelQtyBytes(), dataUsageFlexLevelDetails.getChargedAmount());
    }

    public DataUsageFlexLevelDetails(int id, int dataUsageSummaryId, long levelQtyBytes, Float chargedAmount) {
        super(id);
        setDataUsageSummaryId(dataUsageSummaryId);
        setLevelQtyBytes(levelQtyBytes);
        setChargedAmount(chargedAmount);
    }

    public int getDataUsageSummaryId() {
        return dataUsageSummaryId;
    }

    public void setDataUsageSummaryId(int dataUsageSummaryId) {
        this.dataUsageSummaryId = dataUsageSummaryId;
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

}

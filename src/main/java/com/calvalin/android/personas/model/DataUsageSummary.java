/*
 * Holds one data usage group within a period: French and English labels, included, used and
 * remaining bytes, a charged amount, a last modification date and an order, keyed by a DataObject
 * id and the period id. Instances come from the REST model with a caller-given order or from a
 * copy, and sortByOrder ranks them by date, then by order. The add methods accumulate the charged
 * amount and used bytes from another summary, treating null as nothing to add; included and
 * remaining bytes are never summed.
 */
package com.calvalin.android.personas.model;

import com.calvalin.android.personas.data.model.DataObject;
import com.calvalin.android.personas.data.utils.DateUnformat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataUsageSummary extends DataObject
{


    public interface Fields
    {
        String periodId = "periodId";
    }
    private int periodId;
    private int dataUsageGroupId;
    /**
     * Both labels are stored as given, and nothing here requires either one to be set.
     */
    private String dataUsageGroupLabelFr;
    private String dataUsageGroupLabelEn;
    private int adjustmentId;
    private DateUnformat lastModificationDate;
    /**
     * The byte totals and amount are boxed, so each can be null, unlike the int identifiers.
     */
    private Long includedQtyBytes;
    private Long usedQtyBytes;
    private Long remainingQtyBytes;
    private Float chargedAmount;
    /**
     * Caller-supplied position that breaks ties between summaries with the same last modification
     * date.
     */
    private int dataUsageSummaryOrder;

    public static List<DataUsageSummary> sortByOrder(List<DataUsageSummary> list)
    {
        // A null list gives a new empty list; otherwise the list is sorted in place and the same
        // list is returned.
        if(list==null)
            return new ArrayList<>();

        Collections.sort(list, new Comparator<DataUsageSummary>(){

            @Override
            public int compare(DataUsageSummary d1 , DataUsageSummary d2  )
            {
                // Sorts first by last modification date, earliest first, and only for equal dates
                // by order ascending; for example, equal dates with orders 2 and 1 put order 1
                // first. A null date makes the sort throw.
                if(d1.getLastModificationDate().getFullDate().before(d2.getLastModificationDate().getFullDate()))
                    return -1;
                if(d1.getLastModificationDate().getFullDate().after(d2.getLastModificationDate().getFullDate()))
                    return 1;
                if(d1.getDataUsageSummaryOrder()<d2.getDataUsageSummaryOrder())
                    return -1;
                if(d1.getDataUsageSummaryOrder()>d2.getDataUsageSummaryOrder())
                    return 1;

                return 0;
            }
        });

        return list;

    }

    public DataUsageSummary()
    {
        // Id 0; every boxed field is null and every int field is 0.
        super(0);
    }

    public DataUsageSummary(DataUsageSummary dataUsageSummary)
    {
        // Copy that keeps the id, period id and order; the date reference is shared.
        this(dataUsageSummary.getId(),
                dataUsageSummary.getPeriodId(),
                dataUsageSummary.getDataUsageGroupId(),
                dataUsageSummary.getDataUsageGroupLabelFr(),
                dataUsageSummary.getDataUsageGroupLabelEn(),
                dataUsageSummary.getAdjustmentId(),
                dataUsageSummary.getLastModificationDate(),
                dataUsageSummary.getIncludedQtyBytes(),
                dataUsageSummary.getUsedQtyBytes(),
                dataUsageSummary.getRemainingQtyBytes(),
                dataUsageSummary.getChargedAmount(),
                dataUsageSummary.getDataUsageSummaryOrder());
    }

    /**
     * The id, period id and order come from the caller and everything else from the REST summary;
     * a null source throws.
     */
    public DataUsageSummary(final int id, final int periodId, com.calvalin.android.personas.rest.model.DataUsageSummary dataUsageSummary, int dataUsageSummaryOrder)
    {
        this(id,
                periodId,
                dataUsageSummary.getDataUsageGroupId(),
                dataUsageSummary.getDataUsageGroupLabelFr(),
                dataUsageSummary.getDataUsageGroupLabelEn(),
                dataUsageSummary.getAdjustmentId(),
                dataUsageSummary.getLastModificationDate(),
                dataUsageSummary.getIncludedQtyBytes(),
                dataUsageSummary.getUsedQtyBytes(),
                dataUsageSummary.getRemainingQtyBytes(),
                dataUsageSummary.getChargedAmount(),
                dataUsageSummaryOrder);
    }

    public DataUsageSummary(int id,
                            int periodId,
                            int dataUsageGroupId,
                            String dataUsageGroupLabelFr,
                            String dataUsageGroupLabelEn,
                            int adjustmentId,
                            DateUnformat lastModificationDate,
                            Long includedQtyBytes,
                            Long usedQtyBytes,
                            Long remainingQtyBytes,
                            Float chargedAmount,
                            int dataUsageSummaryOrder)
    {
        super(id);
        // Each setter only assigns its own field, so the order of these calls does not change the
        // result.
        setDataUsageSummaryOrder(dataUsageSummaryOrder);
        setPeriodId(periodId);
        setDataUsageGroupId(dataUsageGroupId);
        setDataUsageGroupLabelFr(dataUsageGroupLabelFr);
        setDataUsageGroupLabelEn(dataUsageGroupLabelEn);
        setAdjustmentId(adjustmentId);
        setLastModificationDate(lastModificationDate);
        setIncludedQtyBytes(includedQtyBytes);
        setUsedQtyBytes(usedQtyBytes);
        setRemainingQtyBytes(remainingQtyBytes);
        setChargedAmount(chargedAmount);
    }


    public int getPeriodId()
    {
        return periodId;
    }


    public void setPeriodId(int periodId)
    {
        this.periodId = periodId;
    }


    public int getDataUsageGroupId()
    {
        return dataUsageGroupId;
    }


    public void setDataUsageGroupId(int dataUsageGroupId)
    {
        this.dataUsageGroupId = dataUsageGroupId;
    }


    public String getDataUsageGroupLabelFr()
    {
        return dataUsageGroupLabelFr;
    }


    public void setDataUsageGroupLabelFr(String dataUsageGroupLabelFr)
    {
        this.dataUsageGroupLabelFr = dataUsageGroupLabelFr;
    }


    public String getDataUsageGroupLabelEn()
    {
        return dataUsageGroupLabelEn;
    }


    public void setDataUsageGroupLabelEn(String dataUsageGroupLabelEn)
    {
        this.dataUsageGroupLabelEn = dataUsageGroupLabelEn;
    }


    public int getAdjustmentId()
    {
        return adjustmentId;
    }


    public void setAdjustmentId(int adjustmentId)
    {
        this.adjustmentId = adjustmentId;
    }


    public DateUnformat getLastModificationDate()
    {
        return lastModificationDate;
    }


    public void setLastModificationDate(DateUnformat lastModificationDate)
    {
        this.lastModificationDate = lastModificationDate;
    }


    public Long getIncludedQtyBytes()
    {
        return includedQtyBytes;
    }


    public void setIncludedQtyBytes(Long includedQtyBytes)
    {
        this.includedQtyBytes = includedQtyBytes;
    }


    public Long getUsedQtyBytes()
    {
        return usedQtyBytes;
    }


    public void setUsedQtyBytes(Long usedQtyBytes)
    {
        this.usedQtyBytes = usedQtyBytes;
    }


    public Long getRemainingQtyBytes()
    {
        return remainingQtyBytes;
    }


    public void setRemainingQtyBytes(Long remainingQtyBytes)
    {
        this.remainingQtyBytes = remainingQtyBytes;
    }


    public Float getChargedAmount()
    {
        return chargedAmount;
    }


    public void setChargedAmount(Float chargedAmount)
    {
        this.chargedAmount = chargedAmount;
    }


    public int getDataUsageSummaryOrder()
    {
        return dataUsageSummaryOrder;
    }


    public void setDataUsageSummaryOrder(int dataUsageSummaryOrder)
    {
        this.dataUsageSummaryOrder = dataUsageSummaryOrder;
    }

    public void addChargedAmount(DataUsageSummary dataUsageSummary)
    {
        // A null on the other side adds nothing, and a null here takes the other amount as is:
        // null plus 2.5 gives 2.5 rather than failing on unboxing.
        if(dataUsageSummary.getChargedAmount()!=null)
            if(getChargedAmount()==null)
                setChargedAmount(dataUsageSummary.getChargedAmount());
            else
                setChargedAmount(getChargedAmount()+dataUsageSummary.getChargedAmount());
    }

    public void addUsedQtyBytes(DataUsageSummary dataUsageSummary)
    {
        // Same null rules as the charged amount: 100 plus null stays 100, and null plus 100
        // becomes 100.
        if(dataUsageSummary.getUsedQtyBytes()!=null)
            if(getUsedQtyBytes()==null)
                setUsedQtyBytes(dataUsageSummary.getUsedQtyBytes());
            else
                setUsedQtyBytes((getUsedQtyBytes()+dataUsageSummary.getUsedQtyBytes()));
    }

    /**
     * Sums only the charged amount and used bytes; included and remaining bytes, the date, ids and
     * order keep this summary's values.
     */
    public void add(DataUsageSummary dataUsageSummary)
    {
        addChargedAmount(dataUsageSummary);
        addUsedQtyBytes(dataUsageSummary);
    }

}

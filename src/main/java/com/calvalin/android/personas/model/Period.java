/*
 * Holds one usage period: start, end and last usage dates, customer number, msisdn and imsi, plus
 * an order used for sorting. It is filled from a REST DataUsagePeriod with a caller-given order,
 * sorted with sortByOrder, and asked for the remaining days up to its end date.
 */
package com.calvalin.android.personas.model;

import com.calvalin.android.personas.data.model.DataObject;
import com.calvalin.android.personas.data.utils.DateHelper;
import com.calvalin.android.personas.data.utils.DateUnformat;
import com.calvalin.android.personas.rest.model.DataUsagePeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Period extends DataObject
{
    public interface Fields
    {
        String periodOrder = "periodOrder";
        String imsi = "imsi";
    }
    private DateUnformat startDate;
    private DateUnformat endDate;
    private String customerNo;
    private String msisdn;
    private DateUnformat lastUsageDate;
    private int periodOrder;
    private String imsi;

    public static List<Period> sortByOrder(List<Period> list, final boolean isAscending)
    {
        // A null list gives a new empty list; otherwise the list is sorted in place and the same
        // list is returned.
        if(list==null)
            return new ArrayList<>();
        Collections.sort(list, new Comparator<Period>(){

            @Override
            public int compare(Period p1 , Period p2  )
            {
                int returnValue=0;
                // Compares orders with < and >; descending order negates the result, so orders 1
                // and 3 give -1 ascending and 1 descending.
                if(p1.getPeriodOrder()<p2.getPeriodOrder())
                    returnValue = -1;
                else if(p1.getPeriodOrder()>p2.getPeriodOrder())
                    returnValue = 1;
                if(!isAscending)
                    returnValue=returnValue*-1;
                return returnValue;
            }
        });

        return list;

    }



    public Period()
    {
        super(0);
    }

    public Period(int jsonDataId, DataUsagePeriod dataUsagePeriod, int order)
    {
        // The caller's id and order are kept; every other field comes from the REST period, and a
        // null source throws.
        super(jsonDataId);
        setPeriodOrder(order);
        setCustomerNo(dataUsagePeriod.getCustomerNo());
        setEndDate(dataUsagePeriod.getEndDate());
        setLastUsageDate(dataUsagePeriod.getLastUsageDate());
        setMsisdn(dataUsagePeriod.getMsisdn());
        setStartDate(dataUsagePeriod.getStartDate());
        setImsi(dataUsagePeriod.getImsi());
    }

    public DateUnformat getStartDate()
    {
        return startDate;
    }

    public void setStartDate(DateUnformat start_date)
    {
        this.startDate = start_date;
    }

    public DateUnformat getEndDate()
    {
        return endDate;
    }

    public void setEndDate(DateUnformat end_date)
    {
        this.endDate = end_date;
    }

    public String getCustomerNo()
    {
        return customerNo;
    }

    public void setCustomerNo(String customerNo)
    {
        this.customerNo = customerNo;
    }

    public String getMsisdn()
    {
        return msisdn;
    }

    public String getImsi()
    {
        return imsi;
    }

    public void setImsi(String imsi)
    {
        this.imsi = imsi;
    }

    public void setMsisdn(String msisdn)
    {
        this.msisdn = msisdn;
    }

    public DateUnformat getLastUsageDate()
    {
        return lastUsageDate;
    }

    public void setLastUsageDate(DateUnformat lastUsageDate)
    {
        this.lastUsageDate = lastUsageDate;
    }

    public int getPeriodOrder()
    {
        return periodOrder;
    }

    public void setPeriodOrder(int periodOrder)
    {
        this.periodOrder = periodOrder;
    }

    public int getDaysInPeriod(){
        // Days between now and the end date from DateHelper.getDaysBetween, cast to int; a
        // negative result is clamped to 0, so -3 gives 0. A null end date throws.
        int days =(int)DateHelper.getDaysBetween(Calendar.getInstance().getTime(), getEndDate().getFullDate());
        return days<0?0:days;
    }
}

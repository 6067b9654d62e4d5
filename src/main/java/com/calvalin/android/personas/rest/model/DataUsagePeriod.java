/*
 * Describes one usage period with three dates, three identifier strings and the DataUsageSummary
 * entries that belong to it. WirelessInternetDataUsage collects these periods in a list. Both
 * constructors assign the fields through the public setters, which do plain assignment with no
 * checks.
 */
package com.calvalin.android.personas.rest.model;

import com.calvalin.android.personas.data.rest.RestObject;
import com.calvalin.android.personas.data.utils.DateUnformat;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Usage Period details for Personas data usage.
 */
public class DataUsagePeriod implements RestObject {
    /**
     * Defaults are null dates, "" for the three strings and a new empty ArrayList, so getSummaries
     * returns a list that accepts add rather than null.
     */
    public DataUsagePeriod() {
        this(null, null, null,"", "", "", new ArrayList<DataUsageSummary>());
    }

    /**
     * The summaries list is kept by reference, not copied, so later changes the caller makes to it
     * show up here. Null arguments are stored as given.
     */
    public DataUsagePeriod(DateUnformat startDate, DateUnformat endDate, DateUnformat lastUsageDate, String customerNo, String imsi, String msisdn, List<DataUsageSummary> summaries) {
        setStartDate(startDate);
        setEndDate(endDate);
        setLastUsageDate(lastUsageDate);
        setCustomerNo(customerNo);
        setImsi(imsi);
        setMsisdn(msisdn);
        setSummaries(summaries);
    }

    public DateUnformat getStartDate() {
        return startDate;
    }

    public void setStartDate(DateUnformat startDate) {
        this.startDate = startDate;
    }

    public DateUnformat getEndDate() {
        return endDate;
    }

    public void setEndDate(DateUnformat endDate) {
        this.endDate = endDate;
    }

    public DateUnformat getLastUsageDate() {
        return lastUsageDate;
    }

    public void setLastUsageDate(DateUnformat lastUsageDate) {
        this.lastUsageDate = lastUsageDate;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    /**
     * Returns the live list; anything added through it changes this period directly.
     */
    public List<DataUsageSummary> getSummaries() {
        return summaries;
    }

    public void setSummaries(List<DataUsageSummary> summaries) {
        this.summaries = summaries;
    }

    private DateUnformat startDate;
    private DateUnformat endDate;
    private DateUnformat lastUsageDate;
    private String customerNo;
    private String imsi;
    private String msisdn;

    private List<DataUsageSummary> summaries;
}

/*
 * Wraps the top-level usage result: a list of messages, a list of DataUsagePeriod entries and an
 * API version string. merge folds a second result into this one, so several responses can be
 * combined into a single object.
 */
package com.calvalin.android.personas.rest.model;

import com.calvalin.android.personas.data.rest.RestObject;

import java.util.ArrayList;
import java.util.List;

public class WirelessInternetDataUsage implements RestObject {
    public WirelessInternetDataUsage() {
        this(new ArrayList<Message>(), new ArrayList<DataUsagePeriod>(), "");
    }

    public WirelessInternetDataUsage(List<Message> messages, List<DataUsagePeriod> periods, String apiVersion) {
        this.messages = messages;
        this.periods = periods;
        this.apiVersion = apiVersion;
    }

    /**
     * Appends the other object's messages and periods to this object's own lists in place and
     * replaces apiVersion with the other's, even when that value is "". For example, 2 periods
     * merged with 3 leaves 5 here. A null argument changes nothing. Each list here must accept
     * additions, and the other's lists must be non-null, or addAll throws.
     */
    public void merge(WirelessInternetDataUsage another) {
        if (another != null) {
            getMessages().addAll(another.getMessages());
            getPeriods().addAll(another.getPeriods());
            setApiVersion(another.getApiVersion());
        }
    }

    /**
     * Returns the live list; merge and callers both change it in place.
     */
    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public List<DataUsagePeriod> getPeriods() {
        return periods;
    }

    public void setPeriods(List<DataUsagePeriod> periods) {
        this.periods = periods;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    private List<Message> messages;

    private List<DataUsagePeriod> periods;

    private String apiVersion;
}

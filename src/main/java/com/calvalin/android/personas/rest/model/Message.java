package com.calvalin.android.personas.rest.model;

import com.calvalin.android.personas.data.rest.RestObject;

/**
 * A message the usage web service sends with its answer, such as an error for an unknown IMSI.
 */
public class Message implements RestObject {
    public String getCode() {
        return code;
    }

    public String getSeverity() {
        return severity;
    }

    public String getText() {
        return text;
    }

    private String code;
    private String severity;
    private String text;
}

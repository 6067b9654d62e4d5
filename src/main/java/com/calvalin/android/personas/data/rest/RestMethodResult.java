/*
 * Holds the status code, error message, parsed resource and response headers of one REST call,
 * fixed at construction; only the status code and the resource have getters.
 */
package com.calvalin.android.personas.data.rest;

import java.util.List;
import java.util.Map;

/**
 * The outcome of a RestMethod: the status code and the parsed resource, null when parsing failed.
 */
public class RestMethodResult<T extends RestObject>
{
    private final int                          statusCode;
    private final String                       errorMessage;
    private final T                            resource;
    private final Map<String, List<String>>    headers;

    /**
     * Each argument is stored as given, with no checks.
     */
    public RestMethodResult(int statusCode, String errorMessage, T resource, Map<String, List<String>> headers)
    {
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
        this.resource = resource;
        this.headers = headers;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public T getResource()
    {
        return resource;
    }
}

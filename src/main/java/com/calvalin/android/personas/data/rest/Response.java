package com.calvalin.android.personas.data.rest;

import java.util.List;
import java.util.Map;

/**
 * What one HTTP call returned: its status, its header fields and its raw body.
 */
public class Response
{
    private final int                          status;
    private final Map<String, List<String>>    headers;
    private final byte[]                       body;

    public Response(int status, Map<String, List<String>> headers, byte[] body)
    {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus()
    {
        return status;
    }

    public Map<String, List<String>> getHeaders()
    {
        return headers;
    }

    public byte[] getBody()
    {
        return body;
    }
}

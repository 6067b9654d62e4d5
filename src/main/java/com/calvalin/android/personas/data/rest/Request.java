/*
 * Describes one HTTP request for RestClient: method, target URI, headers as a name to value-list
 * map, and body bytes. Fields are set once by the constructor through private setters; afterwards
 * only the header map changes, through addHeader.
 */
package com.calvalin.android.personas.data.rest;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request
{
    private RestMethod.MethodType        methodType;
    private URI                          requestUri;
    private Map<String, List<String>>    headers;
    private byte[]                       body;

    public Request(RestMethod.MethodType methodType, URI requestUri, Map<String, List<String>> headers, byte[] body)
    {
        setMethodType(methodType);
        setRequestUri(requestUri);
        setHeaders(headers);
        setBody(body);
    }

    public RestMethod.MethodType getMethodType()
    {
        return methodType;
    }

    private void setMethodType(RestMethod.MethodType methodType)
    {
        this.methodType = methodType;
    }

    public URI getRequestUri()
    {
        return requestUri;
    }

    private void setRequestUri(URI uri)
    {
        this.requestUri = uri;
    }

    public Map<String, List<String>> getHeaders()
    {
        return headers;
    }

    private void setHeaders(Map<String, List<String>> headers)
    {
        this.headers = headers;
    }

    public byte[] getBody()
    {
        return body;
    }

    private void setBody(byte[] body)
    {
        this.body = body;
    }

    /**
     * Creates a HashMap when headers is null; otherwise writes into the map passed to the
     * constructor, so its owner sees the change. A repeated key replaces the earlier value list
     * rather than appending to it.
     */
    public void addHeader(String key, List<String> values)
    {
        if(this.getHeaders() == null)
        {
            this.setHeaders(new HashMap<String, List<String>>());
        }

        this.getHeaders().put(key, values);
    }
}

/*
 * Fetches a URI with GET and turns the JSON reply into an object of the caller's RestObject type.
 * execute builds a request asking for gzip, sends it with a new RestClient, decodes the body as
 * UTF-8, parses it with the shared Gson instance, then wraps status, error message, parsed object
 * and response headers in a RestMethodResult. Any exception while decoding or parsing sets status
 * to FAIL, keeps the exception message and leaves the object null.
 */
package com.calvalin.android.personas.data.rest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvalin.android.personas.data.Constants;
import com.calvalin.android.personas.data.utils.GSonHelper;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestMethod<T extends RestObject>
{
    /**
     * TypeToken cache keyed by class; static, so every RestMethod shares it, and guarded by
     * synchronizing on the map itself in getTypeToken.
     */
    private static HashMap<Class<?>, TypeToken<?>>   typeTokens = new HashMap<Class<?>, TypeToken<?>>();
    private static final String                      DEFAULT_ENCODING = "UTF-8";

    private URI uri;

    public enum MethodType
    {
        GET,
        POST,
        PUT,
        DELETE
    }

    public RestMethod(URI uri)
    {
        setURI(uri);
    }

    public URI getURI()
    {
        return uri;
    }

    private void setURI(URI uri)
    {
        this.uri = uri;
    }

    /**
     * Runs synchronously on the calling thread, because RestClient blocks until the response
     * arrives or times out.
     */
    public RestMethodResult<T> execute(Class<T> clazz)
    {
        Request request = buildRequest();
        Response response = doRequest(request);
        RestMethodResult<T> result = buildResult(clazz, response);

        return result;
    }

    protected RestMethodResult<T> buildResult(Class<T> clazz, Response response)
    {
        RestMethodResult<T> result;

        T tResult = null;
        // A transport failure already arrives with status FAIL and an empty body, so the result
        // reports FAIL whether or not parsing that body throws; a success status with malformed
        // JSON becomes FAIL through the catch.
        int status = response.getStatus();
        String errorMessage = "";
        try
        {
            String raw = new String(response.getBody(), getCharacterEncoding(response.getHeaders()));

            Gson gSon = GSonHelper.getInstance();
            Type typeRes = getTypeToken(clazz);
            tResult = gSon.fromJson(raw, typeRes);
        }
        catch (Exception ex)
        {
            status = Constants.StatusCode.FAIL;
            errorMessage = ex.getMessage();
            tResult = null;
        }

        result = new RestMethodResult<T>(status, errorMessage, tResult, response.getHeaders());

        return result;
    }

    private Request buildRequest()
    {
        // Common header
        Request request = new Request(MethodType.GET, this.getURI(), new HashMap<>(), null);

        List<String> encodings = new ArrayList<String>();
        encodings.add("gzip");
        request.addHeader("Accept-Encoding", encodings);

        return request;
    }

    private Response doRequest(Request request)
    {
        RestClient client = new RestClient();
        return client.execute(request);
    }

    private Type getTypeToken(Class<T> clazz)
    {
        synchronized (typeTokens)
        {
            // The check and put happen inside one synchronized block, so concurrent callers create
            // at most one token per class.
            if (!typeTokens.containsKey(clazz))
            {
                typeTokens.put(clazz, TypeToken.get(clazz));
            }

            return typeTokens.get(clazz).getType();
        }
    }

    private String getCharacterEncoding(Map<String, List<String>> responseHeaders)
    {
        // Response headers are ignored; the body is always decoded as UTF-8
        return DEFAULT_ENCODING;
    }
}

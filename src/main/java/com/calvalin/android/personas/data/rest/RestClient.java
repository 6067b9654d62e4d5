/*
 * Performs one HTTP request described by a Request and returns a Response with the status code,
 * response headers and full body. The connection is opened through the New Relic URLConnection
 * wrapper, headers are copied from the request, a body is written only for POST, and a gzip body
 * is unwrapped before being read into memory. execute never returns null: on any IOException,
 * including a refused connection, a timeout, or an error status that makes getInputStream throw,
 * it returns status FAIL with empty headers and an empty body.
 */
package com.calvalin.android.personas.data.rest;

import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.calvalin.android.personas.data.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class RestClient
{
    /**
     * Used for both connect and read timeouts, in milliseconds: 15 * 1000 = 15000 ms, so a stalled
     * server can block the calling thread up to 15 seconds per phase.
     */
    private static final int WAIT_TIMEOUT   = 15 * 1000;

    public Response execute(Request networkRequest)
    {
        Response result = null;
        HttpURLConnection connection = null;

        try
        {
            URL url = networkRequest.getRequestUri().toURL();
            if (url.getProtocol().toLowerCase().equals("https"))
            {
                connection = (HttpsURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
            }
            else
            {
                connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
            }

            connection.setConnectTimeout(RestClient.WAIT_TIMEOUT);
            connection.setReadTimeout(RestClient.WAIT_TIMEOUT);

            // Add headers
            if(networkRequest.getHeaders() != null)
            {
                // Each value of a key is added as its own request property, so a key mapped to two
                // values sends that header twice.
                for(String key : networkRequest.getHeaders().keySet())
                {
                    for(String value : networkRequest.getHeaders().get(key))
                    {
                        connection.addRequestProperty(key, value);
                    }
                }
            }

            // Do the right request type
            switch (networkRequest.getMethodType())
            {
                case POST:
                {
                    byte[] body = networkRequest.getBody();

                    connection.setDoOutput(true);
                    // Fixed-length mode sends exactly body.length bytes with a matching
                    // Content-Length instead of buffering the whole body first.
                    connection.setFixedLengthStreamingMode(body.length);

                    connection.getOutputStream().write(body);
                    break;
                }
                case GET:
                {
                    connection.setDoOutput(false);

                    break;
                }
                // PUT and DELETE throw UnsupportedOperationException, which the IOException catch
                // does not handle, so it reaches the caller after finally disconnects.
                case PUT:
                {
                    throw new UnsupportedOperationException();
                }
                case DELETE:
                {
                    throw new UnsupportedOperationException();
                }
            }

            // No exceptions, so we are successful
            InputStream inputStream = connection.getInputStream();
            // Only a body the server reports as gzip, in any letter case, is unwrapped; any other
            // encoding, or none, is read as sent.
            if (connection.getContentEncoding() != null && connection.getContentEncoding().equalsIgnoreCase("gzip"))
            {
                inputStream = new GZIPInputStream(inputStream);
            }

            result = new Response(connection.getResponseCode(), connection.getHeaderFields(), readAllBytes(inputStream));
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
        }
        finally
        {
            if (connection != null)
            {
                // Disconnect runs on success and failure alike, before the fallback below is
                // built.
                connection.disconnect();
            }
        }

        // Example: a read timeout throws SocketTimeoutException, an IOException, so result stays
        // null and becomes status -1 (FAIL) with no headers and zero bytes.
        if(result == null)
        {
            result = new Response(Constants.StatusCode.FAIL, new HashMap<String, List<String>>(), new byte[0]);
        }

        return result;
    }

    /**
     * Copies the stream in 8 * 1024 = 8192-byte chunks until read returns -1; an empty stream
     * yields a zero-length array.
     */
    private byte[] readAllBytes(InputStream inputStream)
            throws IOException
    {
        final int bufLen = 8 * 1024;
        byte[] buf = new byte[bufLen];

        int readLen;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((readLen = inputStream.read(buf)) != -1)
        {
            outputStream.write(buf, 0, readLen);
        }

        return outputStream.toByteArray();
    }

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier()
    {
        public boolean verify(String hostname, SSLSession session)
        {
            return true;
        }
    };
}

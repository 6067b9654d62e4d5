/*
 * Base for processors that fetch a typed resource from a REST endpoint through RestMethod.
 */
package com.calvalin.android.personas.data.service;

import android.content.Context;

import com.calvalin.android.personas.data.Constants;
import com.calvalin.android.personas.data.rest.RestMethod;
import com.calvalin.android.personas.data.rest.RestMethodResult;
import com.calvalin.android.personas.data.rest.RestObject;
import com.calvalin.android.personas.data.utils.LogUtils;

import java.net.URI;

public abstract class BaseWebProcessor<T extends RestObject> extends BaseProcessor {

    private String TAG = LogUtils.makeLogTag(BaseProcessor.class);

    protected BaseWebProcessor(Context context) {
        super(context);
    }

    /**
     * Returns the result only when its status code equals SUCCESS. Any other status, a null result
     * or an exception (logged with its message) yields null, which callers treat as a failure.
     */
    public RestMethodResult<T> get(Class<T> resourceClass, URI uri) {
        RestMethodResult<T> toReturn = null;

        try {
            RestMethod<T> commandRest = new RestMethod<T>(uri);
            RestMethodResult<T> restResult = commandRest.execute(resourceClass);

            if (restResult != null && restResult.getStatusCode() == Constants.StatusCode.SUCCESS) {
                toReturn = restResult;
            }

        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.getMessage());
        }

        return toReturn;
    }

}

package com.calvalin.android.personas.data.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The Class ServiceHelper.
 */
public abstract class ServiceHelper {

  /** The broadcast request id. */
  public static String BROADCAST_REQUEST_ID = "com.calvalin.android.data.service.BROADCAST_REQUEST_ID";

  /** The broadcast result code. */
  public static String BROADCAST_RESULT_CODE = "com.calvalin.android.data.service.BROADCAST_RESULT_CODE";

  /** The broadcast request result. */
  public static String BROADCAST_REQUEST_RESULT = "com.calvalin.android.data.service.BROADCAST_REQUEST_RESULT";

  /** The context. */
  private Context context;

  /** The requests. */
  private Map<HashMap<String, Serializable>, Long> requests = new HashMap<HashMap<String, Serializable>, Long>();

  /**
   * Instantiates a new service helper.
   * 
   * @param context
   *          the context
   */
  protected ServiceHelper(Context context) {
    // Holding the application context keeps the long-lived helpers from retaining an Activity.
    setContext(context.getApplicationContext());
  }

  /**
   * Gets the context.
   * 
   * @return the context
   */
  public Context getContext() {
    return this.context;
  }

  /**
   * Sets the context.
   * 
   * @param context
   *          the new context
   */
  private void setContext(Context context) {
    this.context = context;
  }

  /**
   * Starts the service for the given method, or returns the id of an identical pending request.
   * 
   * @param <T>
   *          the generic type
   * @param <K>
   *          the key type
   * @param serviceClass
   *          the service class
   * @param method
   *          the method
   * @param params
   *          the params
   * @return the request id
   */
  public synchronized <T extends BaseThreadedService, K extends Serializable> long get(Class<T> serviceClass, String method,
      HashMap<String, Serializable> params) {

    if (params == null)
      params = new HashMap<String, Serializable>();

    // The method name joins the key, and this mutates the caller's map.
    params.put("com.calvalin.android.data.service.METHOD_EXTRA", method);

    // HashMap keys compare by content, so an identical pending request returns its existing id
    // without starting the service again.
    if (requests.containsKey(params)) {
      return requests.get(params);
    }
    else {
      long requestId = generateRequestID();
      // If the caller changes this map after this point, its hash changes and the entry can no
      // longer be found or removed.
      requests.put(params, requestId);
      // With no Handler, onReceiveResult runs on the sending thread rather than the main thread.
      ResultReceiver receiverCallback = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
          handleResponse(resultCode, resultData);
        }
      };

      Intent intent = new Intent(getContext(), serviceClass);
      intent.putExtra("com.calvalin.android.data.service.SERVICE_CALLBACK", receiverCallback);
      intent.putExtra("com.calvalin.android.data.service.REQUEST_ID", requestId);

      for (String key : params.keySet()) {
        intent.putExtra(key, params.get(key));
      }

      this.getContext().startService(intent);
      return requestId;
    }
  }

  /**
   * Handle the response of a request
   * 
   * @param resultCode
   * @param resultExtras
   */
  private synchronized void handleResponse(int resultCode, Bundle resultExtras) {
    // Responses lacking the original intent are dropped. The request stays pending, and no
    // broadcast or onResponse follows.
    Intent originalIntent = resultExtras.getParcelable("com.calvalin.android.data.service.ORIGINAL_INTENT_EXTRA");
    if (originalIntent != null) {
      // A missing id reads as 0. The lookup then yields null, and remove(null) removes nothing.
      long requestId = originalIntent.getLongExtra("com.calvalin.android.data.service.REQUEST_ID", 0);

      // inverse the map keys/values and find the
      // request id and delete it
      Map<Long, HashMap<String, Serializable>> newMap = new HashMap<Long, HashMap<String, Serializable>>();
      // The map is inverted to find the key by id. If two keys ever shared an id, only the last
      // one would be found.
      for (Map.Entry<HashMap<String, Serializable>, Long> entry : requests.entrySet()) {
        newMap.put(entry.getValue(), entry.getKey());
      }

      // Removed before broadcasting, so isRequestPending is already false when receivers run.
      requests.remove(newMap.get(requestId));
      Intent resultIntent = new Intent(ServiceHelper.BROADCAST_REQUEST_RESULT);

      // send the result to the receiver
      resultIntent.putExtra(ServiceHelper.BROADCAST_REQUEST_ID, requestId);
      resultIntent.putExtra(ServiceHelper.BROADCAST_RESULT_CODE, resultCode);
      this.getContext().sendBroadcast(resultIntent);
      this.onResponse(resultCode, resultExtras,
          originalIntent.getStringExtra("com.calvalin.android.data.service.METHOD_EXTRA"));

    }
  }

  /**
   * Callback method to handle the response of a request.
   * 
   * @param resultCode
   * @param resultExtras
   * @param originalMethodName
   */
  protected void onResponse(int resultCode, Bundle resultExtras, String originalMethodName) {
    // ignore. To be overriden in children classes
  }

  /**
   * Generate a request id from a random java uuid.
   * 
   * @return the long
   */
  private long generateRequestID() {
    // generate java uuid and keep its least significant 64 bits (long)
    UUID randomUUID = UUID.randomUUID();
    // Of a random UUID's low 64 bits, two are fixed variant bits, leaving 62 random bits.
    // Collisions are unlikely but not checked.
    return randomUUID.getLeastSignificantBits();
  }

  /**
   * Checks if is request pending.
   * 
   * @param requestID
   *          the request id
   * @return true, if is request pending
   */
  public synchronized boolean isRequestPending(long requestID) {
    // Linear scan over all pending ids.
    return requests.containsValue(requestID);
  }
}

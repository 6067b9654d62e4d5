/*
 * Runs each start request on a fixed-size thread pool and reports back through a ResultReceiver
 * carried in the request intent. The subclass's process receives the method name extra and the
 * intent and returns a code. That code is sent with a bundle holding the original intent. After
 * each job, a check is posted to the main-thread handler that drops finished futures and stops the
 * service when none remain; mFutureList is shared by the start path and that check and is only
 * touched under its own lock.
 */
package com.calvalin.android.personas.data.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BaseThreadedService extends Service {

  /**
   * Keys a caller sets on the start intent for the method name and the ResultReceiver; the
   * original request comes back under ORIGINAL_INTENT_EXTRA.
   */
  public final static String METHOD_EXTRA = "com.calvalin.android.data.service.METHOD_EXTRA";
  public final static String REQUEST_ID_EXTRA = "com.calvalin.android.data.service.REQUEST_ID";
  public final static String ORIGINAL_INTENT_EXTRA = "com.calvalin.android.data.service.ORIGINAL_INTENT_EXTRA";
  public final static String SERVICE_CALLBACK_EXTRA = "com.calvalin.android.data.service.SERVICE_CALLBACK";

  private ExecutorService mThreadPool;
  private ArrayList<Future<?>> mFutureList;
  private int mMaxThreads;
  private Handler mHandler;

  public BaseThreadedService(int maxThreads) {
    super();

    mMaxThreads = maxThreads;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Created here, on the thread running onCreate, so every posted finish check runs on that
    // thread.
    mHandler = new Handler();
    mFutureList = new ArrayList<Future<?>>();
    mThreadPool = Executors.newFixedThreadPool(this.mMaxThreads);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // shutdown lets jobs already submitted finish but refuses new ones.
    mThreadPool.shutdown();
  }

  @Override
  public void onStart(Intent intent, int startId) {
    // A sticky restart brings no intent and so no request: the service stops itself unless other
    // work is pending.
    if (intent == null) {
      mHandler.post(mHasFinishedWorkingRunnable);
      return;
    }

    final Runnable r = new IntentRunnable(intent);

    synchronized (mFutureList) {
      mFutureList.add(mThreadPool.submit(r));
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    onStart(intent, startId);
    // Sticky restarts reach onStart with a null intent, which is handled there.
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  final Runnable mHasFinishedWorkingRunnable = new Runnable() {

    @Override
    public void run() {
      synchronized (mFutureList) {
        ArrayList<Future<?>> futureList = mFutureList;

        // Done futures are removed while walking by index, and i steps back after each removal so
        // the element shifted in is still checked; for example, done, done, running leaves only
        // running.
        for (int i = 0; i < futureList.size(); i++) {
          if (futureList.get(i).isDone()) {
            futureList.remove(i);
            i--;
          }
        }

        if (futureList.isEmpty()) {
          BaseThreadedService.this.stopSelf();
        }
      }

    }
  };

  private class IntentRunnable implements Runnable {

    private Intent originalRequestIntent;
    private ResultReceiver callback;

    public IntentRunnable(Intent intent) {
      originalRequestIntent = intent;
    }

    @Override
    public void run() {
      String methodName = originalRequestIntent.getStringExtra(METHOD_EXTRA);
      callback = originalRequestIntent.getParcelableExtra(SERVICE_CALLBACK_EXTRA);

      // Execute the method
      int result = process(methodName, originalRequestIntent);

      callback.send(result, getOriginalIntentBundle());

      mHandler.post(mHasFinishedWorkingRunnable);
    }

    protected Bundle getOriginalIntentBundle() {
      Bundle bundle = new Bundle();

      bundle.putParcelable(ORIGINAL_INTENT_EXTRA, originalRequestIntent);

      return bundle;
    }

  }

  protected abstract int process(String methodName, Intent intent);

}

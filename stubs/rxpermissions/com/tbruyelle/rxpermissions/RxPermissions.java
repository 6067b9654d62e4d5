/*
 * Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions), which no package registry
 * here serves: only the members the app calls, written from its callers. It asks Android for the
 * permissions through the activity's result registry and answers, as an RxJava 1 Observable, with
 * the user's choice.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private static final AtomicInteger REQUEST_COUNT = new AtomicInteger();

    private final ComponentActivity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = (ComponentActivity) activity;
    }

    /**
     * Asks for the permissions when subscribed; emits true once the user has granted them all.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                final AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
                launcher.set(mActivity.getActivityResultRegistry().register(
                        "rxpermissions_" + REQUEST_COUNT.incrementAndGet(),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        new ActivityResultCallback<Map<String, Boolean>>() {
                            @Override
                            public void onActivityResult(Map<String, Boolean> granted) {
                                launcher.get().unregister();
                                // A dismissed request answers with no permission at all.
                                subscriber.onNext(!granted.isEmpty() && !granted.containsValue(false));
                                subscriber.onCompleted();
                            }
                        }));
                launcher.get().launch(permissions);
            }
        });
    }

    /**
     * Emits whether Android advises explaining each of the permissions before asking again; false
     * once the user has refused and asked not to be asked again.
     */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return Observable.just(false);
            }
        }
        return Observable.just(true);
    }
}

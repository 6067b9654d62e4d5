/*
 * Keeps the Context passed to the constructor, set once privately, and exposes it read-only to
 * subclasses.
 */
package com.calvalin.android.personas.data.service;

import android.content.Context;

public abstract class BaseProcessor {

    private Context context;

    protected BaseProcessor(Context context) {
        super();

        setContext(context);
    }

    protected Context getContext() {
        return context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

}

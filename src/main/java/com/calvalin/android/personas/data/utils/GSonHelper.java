/*
 * Keeps one lazily built Gson, shared through getInstance, with Date read and written by
 * GSONDateSerializer and DateUnformat read by GSONDateUnformatSerializer.
 */
package com.calvalin.android.personas.data.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class GSonHelper
{
    private static Gson gson;

    private GSonHelper(){
    }

    public static Gson getInstance()
    {
        // Built on the first call; later calls return the same object.
        if(gson==null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new GSONDateSerializer());
            gsonBuilder.registerTypeAdapter(DateUnformat.class, new GSONDateUnformatSerializer());
            gson = gsonBuilder.create();
        }

        return gson;

    }
}

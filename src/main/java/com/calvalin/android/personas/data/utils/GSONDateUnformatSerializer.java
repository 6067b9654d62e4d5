/*
 * Turns a JSON object with "time", "date", "month" and "year" members into a DateUnformat, the
 * type GSonHelper registers it for. Unlike the Date adapter, it applies no timezone shift to the
 * time value.
 */
package com.calvalin.android.personas.data.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Calendar;

public class GSONDateUnformatSerializer implements JsonDeserializer<DateUnformat>
{


    @Override
    public DateUnformat deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(json.getAsJsonObject().get("time").getAsLong());
        return new DateUnformat(json.getAsJsonObject().get("date").getAsInt(),
                json.getAsJsonObject().get("month").getAsInt(),
                json.getAsJsonObject().get("year").getAsInt()+1900,
                calendar.getTime());
    }
}

package com.calvalin.android.personas.data.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Converts between java.util.Date and a JSON object. The two directions do not use the same shape:
 * serialize writes only "time", while deserialize also requires "timezoneOffset".
 */
public class GSONDateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date>
{

    @Override
    public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context)
    {
        JsonObject jsonObject = new JsonObject();
        // The value is epoch milliseconds only, so no timezone information is written.
        jsonObject.addProperty("time", src.getTime());
        return jsonObject;
    }

    /**
     * Requires "time" in epoch ms and "timezoneOffset" in minutes. A missing field makes get()
     * return null, and the getAsLong call then throws NullPointerException.
     */
    @Override
    public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
            throws JsonParseException
    {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        // Local offset at that time in minutes with its sign flipped, daylight saving included, so
        // UTC-5 gives -18000000 ms, then -300, then 300.
        long timezoneOffset = (long)(tz.getOffset(json.getAsJsonObject().get("time").getAsLong()) / 60000.0) * -1;
        long timezoneOffsetRest =json.getAsJsonObject().get("timezoneOffset").getAsLong();
        calendar.setTimeInMillis(json.getAsJsonObject().get("time").getAsLong());
        // Shift by the difference in minutes between the local and the received timezone offsets,
        // so a half-hour difference is kept.
        if(timezoneOffset!=timezoneOffsetRest)
            calendar.add(Calendar.MINUTE, (int) (timezoneOffset-timezoneOffsetRest));

       return calendar.getTime();
    }
}

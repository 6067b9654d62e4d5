/*
 * Loads typefaces from the app's assets by file name and keeps each in a static table, so later
 * requests for the same name reuse the loaded Typeface.
 */
package com.calvalin.android.personas.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCacheUtil {

    public final static String BLENDER_PRO_MEDIUM = "BlenderPro-Medium.otf";
    public final static String BLENDER_PRO_HEAVY = "BlenderPro-Heavy.otf";
    public final static String BLENDER_PRO_BOLD = "BlenderPro-Bold.otf";
    public final static String BLENDER_PRO_THIN = "BlenderPro-Thin.otf";

    private static Hashtable<String, Typeface> fontCacheHashTable = new Hashtable<>();

    public static Typeface get(String name, Context context) {
        Typeface tf = fontCacheHashTable.get(name);
        // A failed load returns null and caches nothing, so the next call tries the asset again.
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (Exception e) {
                return null;
            }
            fontCacheHashTable.put(name, tf);
        }

        return tf;
    }
}

package com.mirodor.watchdogs2.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default fonts with a font from the assets.
 */
public class FontsOverride {

    private static final String TAG = "FontsOverride";

    /**
     * staticTypefaceFieldName is the name of Typeface's static field, such as "DEFAULT". A field
     * that can't be set is logged, not thrown.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, regular);
        } catch (Throwable t) {
            Log.e(TAG, "Could not set " + staticTypefaceFieldName, t);
        }
    }
}

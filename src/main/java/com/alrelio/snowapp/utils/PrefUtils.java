/*
 * Writes one boolean into the private "config" preferences file; apply() changes memory at once
 * and disk later.
 */
package com.alrelio.snowapp.utils;

import android.content.Context;

public class PrefUtils {
    private static final String PREF_NAME = "config";

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}

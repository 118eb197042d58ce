/*
 * Static helpers that read and write one private preferences file named oscar, which every caller
 * shares.
 */
package com.example.eric.oscar.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static final String FILE_NAME = "oscar";

    /**
     * Opened on each call; the platform caches the instance per file name.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Missing keys read as an empty string, so a stored empty string and an absent key look
        // the same.
        return getSp(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // apply() writes to disk asynchronously, but the new value is visible to later reads at
        // once.
        getSp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }
}

package com.ralrolor.iptv.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's SharedPreferences, such as the panel JSON under "PREFERENCES".
 */
public class PreferencesHelper {

    private static final String FILE = "com.ralrolor.iptv";

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}

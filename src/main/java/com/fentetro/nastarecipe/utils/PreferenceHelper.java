/*
 * Writes int values to the app's default shared preferences, the same store from which the list
 * test reads last_update_time.
 */
package com.fentetro.nastarecipe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    private final SharedPreferences mPreferences;

    private PreferenceHelper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public void setValue(String key, int value) {
        // apply returns before the write reaches disk, but reads from this preferences object see
        // the new value at once.
        mPreferences.edit().putInt(key, value).apply();
    }
}

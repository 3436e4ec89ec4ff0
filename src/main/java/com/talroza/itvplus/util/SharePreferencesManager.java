/*
 * A lazily created singleton that reads and writes strings and ints in one private preferences
 * file. It reaches the file through ItvPlusApplication.getInstance, so it works only after the
 * application's onCreate has run.
 */
package com.talroza.itvplus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talroza.itvplus.Constant;
import com.talroza.itvplus.ItvPlusApplication;

/** The app's preferences file, Constant.SHARE_PREF_NAME. */
public class SharePreferencesManager {
    private static SharePreferencesManager instance;

    public static SharePreferencesManager getInstance() {
        if (instance == null) {
            instance = new SharePreferencesManager();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Looked up on every call instead of being stored. The platform returns the same
        // preferences object for the same name.
        return ItvPlusApplication.getInstance().getSharedPreferences(Constant.SHARE_PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setValue(String key, String value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        getPreferences().edit().putString(key, value).apply();
    }

    public void setValue(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public String getValue(String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return getPreferences().getString(key, defaultValue);
    }

    public int getValueInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }
}

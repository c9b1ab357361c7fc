/*
 * Reads and writes string settings in one private SharedPreferences file named by
 * Constants.FILE_FLAG, through one instance bound to the application context.
 */
package com.android.jcj.breedseller2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellevio.Constants;

/**
 * 本地设置 (SharedPreferences)
 */
public class ConfigManager {

    private static ConfigManager instance;
    private final Context context;
    private final SharedPreferences preferences;

    private ConfigManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(Constants.FILE_FLAG, Context.MODE_PRIVATE);
    }

    public static synchronized ConfigManager getInstance(Context context) {
        // The application context is used so the singleton never holds an activity.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new ConfigManager(appContext);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply commits in memory at once and writes to disk in the background, and gives no
        // success result.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 没有保存过返回 ""
     */
    public String loadString(String key) {
        return preferences.getString(key, "");
    }
}

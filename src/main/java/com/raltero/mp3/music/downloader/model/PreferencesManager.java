/*
 * Keeps one instance per process that loads a ConfigData from private shared preferences, where it
 * is stored as a single JSON string, and writes it back on request. Changes to the returned object
 * stay in memory until saveConfigData is called. When nothing has been stored yet, getConfigData
 * returns null until createConfigData builds a new ConfigData with its starting values.
 */
package com.raltero.mp3.music.downloader.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class PreferencesManager {
    private static final String PRE_KEY = "PRE_KEY";
    private static final String PRE_CONFIG_DATA = "PRE_CONFIG_DATA";

    private final SharedPreferences mSharePreferences;
    @SuppressLint("StaticFieldLeak")
    private static PreferencesManager instance;

    private ConfigData mConfigData = null;

    private PreferencesManager(Context context) {
        this.mSharePreferences = context.getSharedPreferences(PRE_KEY,
                Context.MODE_PRIVATE);
        String json = mSharePreferences.getString(PRE_CONFIG_DATA, "");
        mConfigData = TextUtils.isEmpty(json) ?
                null :
                new Gson().fromJson(json, ConfigData.class);
    }

    /**
     * Only the first call's context opens the preferences, and later calls return that same
     * instance.
     */
    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }

        return instance;
    }

    public void createConfigData(String downloadLocation) {
        mConfigData = new ConfigData(downloadLocation);
    }

    public ConfigData getConfigData() {
        return mConfigData;
    }

    /**
     * Serializes the whole object on each call, download list included. The write is asynchronous
     * through apply.
     */
    public void saveConfigData() {
        mSharePreferences.edit().putString(PRE_CONFIG_DATA, new Gson().toJson(mConfigData)).apply();
    }
}

/*
 * Reads the user's settings from the app's private preferences file named by PREFERENCES; each
 * getter supplies its own default, so a key that was never written still gives an answer.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in the app's preferences.
 */
public final class Settings {
    public static final String PREFERENCES = "settings";
    private final SharedPreferences preferences;

    public Settings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isDownloadOverWifiOnly() {
        return preferences.getBoolean("DownloadOverWifiOnly", false);
    }
}

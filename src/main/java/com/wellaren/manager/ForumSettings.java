/*
 * Stores each forum account's auth and API URLs in the preferences file named by
 * Settings.PREFERENCES, under keys built from the module id: module 7 uses "Forum7AuthUrl" and
 * "Forum7ApiUrl". Writes use apply, so they reach disk asynchronously but are visible to reads at
 * once.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumAccount;

/**
 * Each forum account's auth and API URLs, kept in the app's preferences; null clears them.
 */
public final class ForumSettings {
    private final SharedPreferences preferences;

    public ForumSettings(Context context) {
        preferences = context.getSharedPreferences(Settings.PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getAuthUrl(ForumAccount account) {
        return preferences.getString("Forum" + account.moduleId + "AuthUrl", null);
    }

    public void setAuthUrl(ForumAccount account, String url) {
        preferences.edit().putString("Forum" + account.moduleId + "AuthUrl", url).apply();
    }

    public String getApiUrl(ForumAccount account) {
        return preferences.getString("Forum" + account.moduleId + "ApiUrl", null);
    }

    public void setApiUrl(ForumAccount account, String url) {
        preferences.edit().putString("Forum" + account.moduleId + "ApiUrl", url).apply();
    }
}

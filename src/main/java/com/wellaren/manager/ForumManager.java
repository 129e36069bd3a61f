/*
 * Caches one ForumAccount per module id, built on first request from the module's configured url,
 * and sends the forum's HTTP calls relative to that url. login stores a guest session token on the
 * account, and getStatistics sends that token back as a query parameter, so login runs first for
 * the statistics to belong to a session. SessionStore reuses the static request, result and encode
 * helpers for its sign-in, user and config calls.
 */
package com.wellaren.manager;

import com.wellaren.data.DataManager;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.manager.result.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Holds one forum account per forum module and speaks HTTP and JSON to the forums.
 */
public final class ForumManager {
    private final DataManager dataManager;
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

    public ForumManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Synchronized so that the background sign-in task and the UI thread get one shared account
     * object per id. An unknown id makes getModule return null, and reading its url then throws.
     */
    public synchronized ForumAccount getForumAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId, dataManager.getModule(moduleId).url);
            accounts.put(moduleId, account);
        }
        return account;
    }

    /**
     * Takes a new guest session for the account.
     */
    public boolean login(long moduleId) throws IOException, JSONException {
        ForumAccount account = getForumAccount(moduleId);
        // The empty form turns this into a POST with no fields.
        JSONObject json = request(account.url + "/login", "");
        // A missing session key leaves the session null, which encode later sends as an empty
        // string.
        account.session = json.optString("session", null);
        // getBoolean throws when the answer has no success key.
        return json.getBoolean("success");
    }

    public TaskResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        ForumAccount account = getForumAccount(moduleId);
        JSONObject json = request(account.url + "/statistics?session=" + encode(account.session), null);
        // Success and message are copied first, and the counts are read only for a successful
        // answer.
        TaskResult<ForumStatistics> result = result(json);
        if (result.success) {
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = count(json, "totalThreads");
            statistics.totalPosts = count(json, "totalPosts");
            statistics.totalMembers = count(json, "totalMembers");
            statistics.activeMembers = count(json, "activeMembers");
            statistics.totalOnline = count(json, "totalOnline");
            statistics.guestOnline = count(json, "guestOnline");
            result.data = statistics;
        }
        return result;
    }

    private static Long count(JSONObject json, String name) throws JSONException {
        // A missing key and a JSON null both give null; a present value that cannot be read as a
        // number throws.
        return json.isNull(name) ? null : json.getLong(name);
    }

    static <T> TaskResult<T> result(JSONObject json) {
        TaskResult<T> result = new TaskResult<T>();
        // A missing success counts as false, and message stays null when absent.
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        return result;
    }

    static String encode(String value) throws IOException {
        // Null becomes an empty parameter value; otherwise "a b&c", for example, encodes as
        // "a+b%26c".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * GETs the URL, or POSTs the form body when there is one, and reads the JSON answer.
     */
    static JSONObject request(String url, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (form != null) {
                // setDoOutput switches the HttpURLConnection from GET to POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // Answers with codes of 400 and up are read from the error stream, so the forum's JSON
            // error answer, with its message, still reaches the caller.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                // An empty body makes next() throw NoSuchElementException rather than IOException
                // or JSONException.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } finally {
            // disconnect runs after the body has been read, and also when reading fails.
            connection.disconnect();
        }
    }
}

/*
 * Holds the signed-in session's auth and API URLs in one pair of fields for all modules, and makes
 * the forum calls that need them. signIn returns the URLs without storing them: the caller passes
 * them to connect, after which loadUser can read the user under the API URL into the shared
 * ForumAccount. refreshSession signs out under the auth URL before ForumManager.login. loadConfig
 * fills the account's feature flags from the forum's config answer.
 */
package com.wellaren.manager;

import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.result.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The forum session: a signed-in user is reached under the auth and API URLs that sign-in gave,
 * and the store is connected while it has them.
 */
public final class SessionStore {
    /**
     * A single pair serves every module, so connecting for one forum replaces the URLs used for
     * another.
     */
    public String authUrl;
    public String apiUrl;
    private final ForumManager forumManager;

    public SessionStore(ForumManager forumManager) {
        this.forumManager = forumManager;
    }

    public ForumAccount getAccount(long moduleId) {
        return forumManager.getForumAccount(moduleId);
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumAccount account = getAccount(moduleId);
        JSONObject json = ForumManager.request(account.url + "/config", null);
        ForumAccount.Config config = new ForumAccount.Config();
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.guestWhosOnline = json.optString("guestWhosOnline", null);
        config.guestSearch = json.optString("guestSearch", null);
        config.messageEnabled = json.optString("messageEnabled", null);
        config.conversationEnabled = json.optString("conversationEnabled", null);
        // Absent flags stay null, which ForumAccount's checks read as off.
        config.peopleHidden = json.optString("peopleHidden", null);
        account.config = config;
    }

    public boolean isConnected() {
        // Connection is judged by apiUrl alone, the URL that loadUser needs.
        return apiUrl != null;
    }

    public void connect(String authUrl, String apiUrl) {
        this.authUrl = authUrl;
        this.apiUrl = apiUrl;
    }

    /**
     * Reads the signed-in user under the API URL; not connected, the account has no user.
     */
    public void loadUser(long moduleId) throws IOException, JSONException {
        ForumAccount account = getAccount(moduleId);
        if (!isConnected()) {
            account.user = null;
            return;
        }
        JSONObject json = ForumManager.request(apiUrl + "/user", null);
        // A refused user request clears the user, so isSignedIn turns false.
        if (!json.optBoolean("success")) {
            account.user = null;
            return;
        }
        ForumAccount.User user = new ForumAccount.User();
        user.userId = json.getLong("userId");
        user.userName = json.getString("userName");
        user.avatarUrl = json.optString("avatarUrl", null);
        account.user = user;
    }

    /**
     * Ends the user's session under the auth URL, if any, and takes a new guest session.
     */
    public boolean refreshSession(long moduleId) {
        try {
            if (authUrl != null)
                ForumManager.request(authUrl + "/signout", "");
            return forumManager.login(moduleId);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /**
     * Checks the user name and password with the forum; on success the data holds the user's auth
     * and API URLs.
     */
    public TaskResult<String[]> signIn(long moduleId, String userName, String password) throws IOException, JSONException {
        ForumAccount account = getAccount(moduleId);
        JSONObject json = ForumManager.request(account.url + "/signin",
                "userName=" + ForumManager.encode(userName) + "&password=" + ForumManager.encode(password));
        TaskResult<String[]> result = ForumManager.result(json);
        if (result.success)
            result.data = new String[]{json.getString("authUrl"), json.getString("apiUrl")};
        return result;
    }
}

/*
 * Holds one forum module's state: the fixed module id and base URL, plus config, user and session
 * fields that other code fills in place. The feature checks read config flags and treat a missing
 * config, or any value other than "1", as off, so they answer false until the config is loaded.
 * isSignedIn depends only on whether a user has been set.
 */
package com.wellaren.entity.forum;

/**
 * The forum of one forum module: its URL, its config, its signed-in user and its session. One
 * account per module is shared by every caller.
 */
public final class ForumAccount {
    public final long moduleId;
    public final String url;
    public Config config;
    public User user;
    /**
     * The guest session token from ForumManager.login, sent back as the session query parameter.
     */
    public String session;

    public ForumAccount(long moduleId, String url) {
        this.moduleId = moduleId;
        this.url = url;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canGuestSearch() {
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isPeopleHidden() {
        return config != null && "1".equals(config.peopleHidden);
    }

    /** The forum's flags, "1" meaning on. */
    public static final class Config {
        public String signUpEnabled;
        public String guestWhosOnline;
        public String guestSearch;
        public String messageEnabled;
        public String conversationEnabled;
        public String peopleHidden;
    }

    public static final class User {
        public long userId;
        public String userName;
        public String avatarUrl;
    }
}

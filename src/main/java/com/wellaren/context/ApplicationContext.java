/*
 * Builds every shared object once, when the process starts. It parses the config.json asset into a
 * Config, then creates the helpers and managers from it in dependency order: DataManager before
 * ForumManager, and ForumManager before SessionStore. Screens reach these objects through public
 * fields after casting their application context, so the fields are set before any activity's
 * onCreate runs. An unreadable or malformed config stops the app at start-up.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebSettings;

import com.wellaren.data.Config;
import com.wellaren.data.DataManager;
import com.wellaren.data.ModuleSettings;
import com.wellaren.helper.ColorHelper;
import com.wellaren.helper.Tracker;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ForumSettings;
import com.wellaren.manager.MediaPlayerManager;
import com.wellaren.manager.SessionStore;
import com.wellaren.manager.Settings;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app: loads its config from the config.json asset and holds the helpers and managers that
 * the screens reach through their application context.
 */
public class ApplicationContext extends Application {
    public Config config;
    public ColorHelper colorHelper;
    public DataManager dataManager;
    public ModuleSettings moduleSettings;
    public SessionStore sessionStore;
    public ForumManager forumManager;
    public ForumSettings forumSettings;
    public Settings settings;
    public FileManager fileManager;
    public Tracker tracker;
    public MediaPlayerManager mediaPlayer;
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        try (InputStream in = getAssets().open("config.json")) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. An empty file makes next() throw, which is reported like a read
            // failure.
            config = new Config(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception ex) {
            throw new IllegalStateException("config.json cannot be read", ex);
        }
        colorHelper = new ColorHelper(config.theme);
        dataManager = new DataManager(config.modules);
        moduleSettings = new ModuleSettings(config.moduleSettings);
        settings = new Settings(this);
        forumSettings = new ForumSettings(this);
        // SessionStore goes through this ForumManager for accounts, so it sees the same account
        // objects that the navigation reads.
        forumManager = new ForumManager(dataManager);
        sessionStore = new SessionStore(forumManager);
        fileManager = new FileManager();
        tracker = new Tracker();
        mediaPlayer = new MediaPlayerManager();
        userAgent = WebSettings.getDefaultUserAgent(this);
    }

    /** The screens start activities from this context, which needs a new task to start them. */
    @Override
    public void startActivity(Intent intent) {
        // addFlags returns the same intent, so the caller's intent keeps the flag afterwards.
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

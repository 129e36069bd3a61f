/*
 * Holds the helpers the Robolectric tests share: startForum and openForum set up the server and
 * the main screen, and waitFor pumps the main looper while worker threads run. rows, headerTitle
 * and clickRow read and click card views by position, where child 0 is always the header. menu and
 * select build a fresh options menu on each call, so they follow the current config.
 */
package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.tweakers.rss.feeds.R;

import forumserver.ForumServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the forum stand-in and the app, and reads what the screens show. */
final class TestSupport {
    /**
     * A relative path, resolved against the directory the tests run in.
     */
    static final Path FORUM_DATA = Paths.get("stubs/forumserver/forum.properties");

    static ApplicationContext app() {
        // The application Robolectric created for the current test, cast to the app's own class.
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /** Starts the forum stand-in on a free port and points the forum module at it. */
    static HttpServer startForum(Path data) throws Exception {
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // address.
        HttpServer server = ForumServer.start(0, data);
        app().dataManager.getModule(3).url = "http://localhost:" + server.getAddress().getPort();
        return server;
    }

    /** Starts the app and opens its forum module from the navigation. */
    static ActivityController<MainActivity> openForum() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup navigation = controller.get().findViewById(R.id.navigation);
        // Navigation child 2 is the forum entry; its account card turns visible once the module
        // has loaded.
        navigation.getChildAt(2).performClick();
        final View card = controller.get().findViewById(R.id.card_account);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        return controller;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A ten-second deadline; each round idles the main looper so posted results run, tests the
        // condition, then sleeps 10 ms so worker threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(10);
        }
    }

    /** The labels of a card view's rows, its header left out. */
    static List<String> rows(Activity activity, int cardId) {
        ViewGroup card = activity.findViewById(cardId);
        List<String> labels = new ArrayList<String>();
        // Starts at 1 to skip the header; every other child is expected to hold a row_label text.
        for (int i = 1; i < card.getChildCount(); i++)
            labels.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        return labels;
    }

    static String headerTitle(Activity activity, int cardId) {
        ViewGroup card = activity.findViewById(cardId);
        return ((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString();
    }

    static void clickRow(Activity activity, int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        // A label's list index plus one is its child index; a missing label gives indexOf -1, so
        // child 0, the header, is clicked.
        card.getChildAt(rows(activity, cardId).indexOf(label) + 1).performClick();
    }

    /** The options menu as the activity and its fragments build and prepare it. */
    static MenuBuilder menu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        // onCreatePanelMenu lets the activity and its fragments add their items, then
        // onPreparePanel applies their visibility rules.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    static void select(Activity activity, int itemId) {
        // The item comes from a freshly built menu, and its selection goes through the activity's
        // handler, which can pass it on to its fragments.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(itemId));
    }
}

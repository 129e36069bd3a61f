/*
 * Robolectric tests that drive the app's forum module against a local HTTP forum server, checking
 * the account and forum cards, sign-in and sign-out, search, refresh, theming and the statistics
 * screen. Each test gets its own server from startForum, which also points module 3 at its port,
 * and stopForum shuts it down; tests that need other data stop it and start another from a
 * temporary properties file. Screens are read and clicked through TestSupport's helpers, and
 * waitFor pumps the main looper until background loads deliver. Tests change app().sessionStore's
 * account 3 directly to steer what the next refresh shows.
 */
package com.wellaren;

import static com.wellaren.TestSupport.app;
import static com.wellaren.TestSupport.clickRow;
import static com.wellaren.TestSupport.headerTitle;
import static com.wellaren.TestSupport.menu;
import static com.wellaren.TestSupport.openForum;
import static com.wellaren.TestSupport.rows;
import static com.wellaren.TestSupport.select;
import static com.wellaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.ActionBarContainer;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.forum.ui.ForumAccountFragment;
import com.tweakers.rss.feeds.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * Replaced, not only stopped, by tests that load other data, so stopForum always stops
     * whichever server is current.
     */
    private HttpServer server;

    @Before
    public void startForum() throws Exception {
        server = TestSupport.startForum(TestSupport.FORUM_DATA);
    }

    @After
    public void stopForum() {
        server.stop(0);
    }

    /**
     * Robolectric removes the intent it returns, so calls must follow the same order as the clicks
     * that started the screens.
     */
    private Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Signs in through the sign-in screen that the account card opens, and hands its result on. */
    private Activity signIn(MainActivity main, String userName, String password) throws Exception {
        // Sign in is started for a result, so its intent comes from the result queue rather than
        // from nextStarted.
        clickRow(main, R.id.card_account, "Sign in");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Built from that same intent, so the sign-in screen receives exactly what the main screen
        // sent.
        final Activity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText(userName);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        // Either outcome ends the wait: an accepted sign-in finishes the screen, a refused one
        // shows a toast and leaves it open.
        waitFor(() -> signIn.isFinishing() || ShadowToast.getLatestToast() != null);
        // Only a finished screen has a result to hand back; receiveResult delivers its result code
        // to the main screen as onActivityResult would, with no data intent.
        if (signIn.isFinishing())
            shadowOf(main).receiveResult(intent, shadowOf(signIn).getResultCode(), null);
        return signIn;
    }

    /**
     * Returns only once the account header shows alice, so callers start from a fully loaded
     * signed-in account.
     */
    private MainActivity signedIn() throws Exception {
        final MainActivity main = openForum().get();
        signIn(main, "alice", "secret");
        waitFor(() -> headerTitle(main, R.id.card_account).equals("alice"));
        return main;
    }

    @Test
    public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception {
        MainActivity main = openForum().get();
        // As a guest the header keeps its generic title, and the rows follow the server's default
        // data, where sign-up and the guests' people list are both on.
        assertEquals("Account", headerTitle(main, R.id.card_account));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(main, R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(main, R.id.card_forum));
    }

    @Test
    public void peopleAndSignUpFollowTheForumConfig() throws Exception {
        // Copies the default data with signUpEnabled and guestWhosOnline switched from 1 to 0,
        // then serves the copy from a new server.
        Path data = Files.createTempFile("forum", ".properties");
        Files.write(data, new String(Files.readAllBytes(TestSupport.FORUM_DATA))
                .replace("signUpEnabled=1", "signUpEnabled=0").replace("guestWhosOnline=1", "guestWhosOnline=0").getBytes());
        server.stop(0);
        // startForum also points module 3 at the new port, so the screen opened next reads the
        // changed data.
        server = TestSupport.startForum(data);
        MainActivity main = openForum().get();
        assertEquals(Collections.singletonList("Sign in"), rows(main, R.id.card_account));
        assertEquals(Collections.singletonList("Statistics"), rows(main, R.id.card_forum));
        // Signed in, people shows without guestWhosOnline, unless the forum hides it.
        signIn(main, "alice", "secret");
        // Two rows means People came back once a user was signed in.
        waitFor(() -> rows(main, R.id.card_forum).size() == 2);
        // The stored account's config is changed in place; after the refresh, only Statistics is
        // expected to remain.
        ForumAccount account = app().sessionStore.getAccount(3);
        account.config.peopleHidden = "1";
        select(main, R.id.menu_refresh);
        waitFor(() -> rows(main, R.id.card_forum).size() == 1);
    }

    @Test
    public void signedInUserSeesNameAvatarAndItems() throws Exception {
        MainActivity main = signedIn();
        assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), rows(main, R.id.card_account));
        // The header row is child 0 of the card, and its icon receives the avatar.
        ViewGroup card = main.findViewById(R.id.card_account);
        final ImageView avatar = card.getChildAt(0).findViewById(R.id.card_header_ico);
        // The avatar loads in the background, so the test waits until the icon holds a bitmap.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        // The third navigation entry carries the signed-in user's name.
        assertEquals("Forum: alice", ((TextView) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(2)).getText());
        // Conversations is absent from the first list and is expected once conversationEnabled is
        // 1 and a refresh rebuilds the card.
        app().sessionStore.getAccount(3).config.conversationEnabled = "1";
        select(main, R.id.menu_refresh);
        waitFor(() -> rows(main, R.id.card_account).contains("Conversations"));
    }

    @Test
    public void wrongPasswordShowsTheForumsMessageAndStays() throws Exception {
        MainActivity main = openForum().get();
        // The wrong password makes signIn return the screen still open, with the toast that ended
        // the wait.
        Activity signIn = signIn(main, "alice", "wrong");
        assertFalse(signIn.isFinishing());
        // The toast text is the server's own refusal message.
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        // A refused sign-in leaves module 3's account with no API URL.
        assertNull(app().forumSettings.getApiUrl(app().sessionStore.getAccount(3)));
    }

    @Test
    public void signInStoresTheAccountsUrls() throws Exception {
        signedIn();
        ApplicationContext app = app();
        ForumAccount account = app.sessionStore.getAccount(3);
        // Sign-in stores both URLs on the account and fills in the user; alice is expected to have
        // user id 1.
        assertEquals(app.sessionStore.apiUrl, app.forumSettings.getApiUrl(account));
        assertTrue(app.forumSettings.getAuthUrl(account).contains("/auth/"));
        assertEquals(1L, account.user.userId);
    }

    @Test
    public void itemsOpenTheirScreens() throws Exception {
        MainActivity main = openForum().get();
        clickRow(main, R.id.card_account, "Sign up");
        // Sign up is started for a result with request code 7, unlike People and Statistics, which
        // are plain starts read through nextStarted.
        assertEquals(7, shadowOf(main).getNextStartedActivityForResult().requestCode);
        clickRow(main, R.id.card_forum, "People");
        assertEquals(ForumPeopleActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickRow(main, R.id.card_forum, "Statistics");
        Intent intent = nextStarted();
        assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
        // Statistics learns which module to show through ARG_MODULE_ID, here 3.
        assertEquals(3L, intent.getLongExtra("ARG_MODULE_ID", 0));

        // The rest needs a signed-in user, so a second main screen is opened and signed in.
        main = signedIn();
        // Set before Messages is clicked; Conversations only joins the rows after the refresh
        // below.
        app().sessionStore.getAccount(3).config.conversationEnabled = "1";
        clickRow(main, R.id.card_account, "Messages");
        assertEquals(ForumMessageActivity.class.getName(), nextStarted().getComponent().getClassName());
        select(main, R.id.menu_refresh);
        // main was reassigned above, so the lambda needs this effectively final copy.
        final MainActivity host = main;
        waitFor(() -> rows(host, R.id.card_account).contains("Conversations"));
        clickRow(main, R.id.card_account, "Conversations");
        assertEquals(ForumConversationActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickRow(main, R.id.card_account, "Profile");
        intent = nextStarted();
        assertEquals(ForumProfileActivity.class.getName(), intent.getComponent().getClassName());
        // Profile opens the signed-in user's own profile, passing name alice, user id 1 and module
        // 3.
        assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
        assertEquals(1L, intent.getLongExtra("ARG_USER_ID", 0));
        assertEquals(3L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signOutAsksThenReturnsToGuest() throws Exception {
        final MainActivity main = signedIn();
        ApplicationContext app = app();
        ForumAccount account = app.sessionStore.getAccount(3);
        // Kept so the end of the test can check that sign-out gives the account a different
        // session object.
        String oldSession = account.session;

        clickRow(main, R.id.card_account, "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to sign out?", shadowOf(dialog).getMessage());
        // Cancelling must leave the user and the API URL untouched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", account.user.userName);
        assertEquals(app.sessionStore.apiUrl, app.forumSettings.getApiUrl(account));

        clickRow(main, R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(account.user);
        assertNull(app.forumSettings.getAuthUrl(account));
        assertNull(app.forumSettings.getApiUrl(account));
        waitFor(() -> rows(main, R.id.card_account).equals(Arrays.asList("Sign in", "Sign up")));
        assertEquals("Forum", ((TextView) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(2)).getText());
        assertNull(app.sessionStore.apiUrl);
        // Checked by identity: the session must be a different object from the one held before
        // sign-out.
        assertNotSame(oldSession, account.session);
    }

    @Test
    public void searchOpensTheSearchScreen() throws Exception {
        MainActivity main = openForum().get();
        // Each call to menu builds a fresh menu, so visibility reflects the config at that moment.
        MenuItem search = menu(main).findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("welcome", true);
        Intent intent = nextStarted();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("welcome", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(3L, intent.getLongExtra("ARG_MODULE_ID", 0));

        // With guestSearch turned off, the next menu built hides search from the guest.
        app().sessionStore.getAccount(3).config.guestSearch = "0";
        assertFalse(menu(main).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void refreshNeverRunsTwoLoadsAndResult111Reloads() throws Exception {
        final MainActivity main = openForum().get();
        // accountTask is private, so it is read by reflection; its first value is the task that
        // loaded the card when the forum opened.
        ForumAccountFragment fragment = (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        Field task = ForumAccountFragment.class.getDeclaredField("accountTask");
        task.setAccessible(true);
        Object finished = task.get(fragment);
        // A refresh after that load finished starts a new task.
        select(main, R.id.menu_refresh);
        Object running = task.get(fragment);
        assertNotSame(finished, running);
        // Nothing on the main looper runs between the two selections, so the first refresh has not
        // delivered yet and the second must keep the same task.
        select(main, R.id.menu_refresh);
        assertSame(running, task.get(fragment));

        final ViewGroup card = main.findViewById(R.id.card_account);
        // The card shown now is kept to detect a rebuild by identity.
        final Object shown = ((it.gmariotti.cardslib.library.view.CardViewNative) card).getCard();
        // Request code 111 reloads the card even with a cancelled result; a new card object shows
        // it was rebuilt.
        fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
        waitFor(() -> ((it.gmariotti.cardslib.library.view.CardViewNative) card).getCard() != shown);
    }

    @Test
    public void iconsAndLayoutsFollowTheTheme() throws Exception {
        MainActivity main = openForum().get();
        MenuItem refresh = menu(main).findItem(R.id.menu_refresh);
        // The default theme gives the white refresh icon and the light title colour.
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
        assertEquals(main.getResources().getColor(R.color.theme_light_title), titleColor(main));

        // The theme is changed on the shared config and a new main screen is opened, so the
        // changed theme applies to it.
        app().config.theme.ActionBarBgColor = "#FFEB3B";
        app().config.theme.PrimaryBgColor = "DARK";
        main = openForum().get();
        refresh = menu(main).findItem(R.id.menu_refresh);
        // With action bar colour #FFEB3B the refresh icon turns black, and on the DARK background
        // the header title turns white.
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
        assertEquals(Color.WHITE, titleColor(main));

        // The statistics screen's bar takes the same colour, so its icon contrasts with it.
        Activity statistics = openStatistics();
        assertEquals(Color.parseColor("#FFEB3B"), barColor(statistics));
        refresh = menu(statistics).findItem(R.id.menu_refresh);
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());
    }

    private static int barColor(Activity activity) throws Exception {
        // mBackground is a private field, read by reflection; the bar must hold a ColorDrawable or
        // the cast fails.
        Field background = ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(activity.findViewById(R.id.action_bar_container))).getColor();
    }

    /** Opens statistics from the forum card, as the app does. */
    private Activity openStatistics() throws Exception {
        // A new main screen is opened each time, so the statistics screen follows the current
        // config and server.
        MainActivity main = openForum().get();
        clickRow(main, R.id.card_forum, "Statistics");
        // Built from the intent the Statistics row started, so it receives module 3's id.
        final Activity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, nextStarted()).setup().get();
        // Either view becoming visible ends the wait, so callers get both a loaded and a refused
        // screen.
        waitFor(() -> statistics.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
                || statistics.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return statistics;
    }

    private static String value(Activity activity, int row) {
        ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        // Rows count from 0 after the card's header, hence the +1.
        return ((TextView) card.getChildAt(row + 1).findViewById(R.id.row_value)).getText().toString();
    }

    @Test
    public void statisticsShowTheForumsCountsInOrder() throws Exception {
        Activity statistics = openStatistics();
        // Rows come in this fixed order, so index 1 is Posts, 4 is Online and 5 is Guests online.
        assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
                rows(statistics, R.id.card_statistics_stats));
        assertEquals("3", value(statistics, 0));
        // Posts is shown with grouping commas.
        assertEquals("12,351", value(statistics, 1));
        assertEquals("1", value(statistics, 5));
        assertEquals(View.GONE, statistics.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void longValuesAreCutAndTappedInFull() throws Exception {
        Path data = Files.createTempFile("forum", ".properties");
        // With only this line in the data, Posts becomes 1234567890123456789.
        Files.write(data, "thread.1=Big,1234567890123456789\n".getBytes());
        server.stop(0);
        server = TestSupport.startForum(data);
        Activity statistics = openStatistics();
        // Formatted in full the value is 25 characters; the row keeps its first 19 and appends
        // "...", and tapping the row toasts the whole value.
        assertEquals("1,234,567,890,123,4...", value(statistics, 1));
        clickRow(statistics, R.id.card_statistics_stats, "Posts");
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedStatisticsShowTheEmptyViewAndMessage() throws Exception {
        // An unknown session is set before opening, so the server refuses and the screen falls
        // back to its empty view.
        app().sessionStore.getAccount(3).session = "expired";
        Activity statistics = openStatistics();
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, statistics.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Unknown session", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statisticsRefreshAndResult111Reload() throws Exception {
        final Activity statistics = openStatistics();
        // Row 4 is Online; each forumManager.login(3) is expected to add one, so the reloads show
        // 2 and then 3.
        assertEquals("1", value(statistics, 4));
        app().forumManager.login(3);
        select(statistics, R.id.menu_refresh);
        waitFor(() -> value(statistics, 4).equals("2"));
        app().forumManager.login(3);
        ((android.support.v4.app.FragmentActivity) statistics).getSupportFragmentManager().getFragments().get(0)
                .onActivityResult(111, Activity.RESULT_OK, null);
        waitFor(() -> value(statistics, 4).equals("3"));
    }

    /**
     * Reads the account card's header title colour to check what the theme applied.
     */
    private static int titleColor(Activity activity) {
        ViewGroup card = activity.findViewById(R.id.card_account);
        return ((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getCurrentTextColor();
    }
}

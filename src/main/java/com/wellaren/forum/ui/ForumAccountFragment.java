/*
 * Shows a forum account screen as two link cards: one with sign-in, sign-up, messaging, profile
 * and sign-out links, and one with forum links. When the host activity is created, the fragment
 * reads the account for the module id in its arguments, hides both cards and starts a background
 * load. That load fetches the forum config and signed-in user if they are missing, then rebuilds
 * both cards on the main thread and fades out the progress bar. The menu refresh item, and a
 * result with request code 111, start the same load again. Which links appear, and where each
 * click leads, depends on the account's sign-in state and config flags read when the cards are
 * built.
 */
package com.wellaren.forum.ui;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.webview.BaseFragment;
import com.wellaren.helper.ColorHelper;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tweakers.rss.feeds.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own action-bar SearchView, so a submitted query opens the forum search screen for
 * this module.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Set in onCreate and used by every later step to reach config, sessionStore and
     * forumSettings, so no other callback may run before onCreate.
     */
    protected ApplicationContext appContext;
    /**
     * Kept so onQueryTextSubmit can collapse the search view after starting a search.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;

    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated and passed along as ARG_MODULE_ID
     * to every screen this fragment opens.
     */
    protected long moduleId;
    /**
     * Taken from the session store once per onActivityCreated; the card builders and click
     * handlers read its live state, so sign-out changes show up in the next rebuild.
     */
    private ForumAccount account;

    /**
     * Both card views are found in the activity's view tree, hidden until the first load finishes,
     * then filled in each time a load ends.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    /**
     * Picks the dark or light layout by an exact match of the theme's PrimaryBgColor against
     * "DARK"; any other value, including other casing, gets the light layout.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing argument makes getLong return 0, so the account is then looked up for module
        // id 0.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Get Account
        account = appContext.sessionStore.getAccount(moduleId);

        // The lookup goes through getActivity(), not getView(), so these ids must be unique in the
        // whole activity layout.
        accountCard = (CardViewNative) this.getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) this.getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // The first load starts here, after account and both card views are set, because
        // onPostExecute needs all three.
        accountTask = new LoadAccountTask();
        accountTask.execute();
    }

    /**
     * Shows the search item only on a MainActivity host when guests may search or the user is
     * signed in, and tints icons to contrast with the action bar.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // Any failure here, such as a bad ActionBarBgColor string making Color.parseColor throw,
        // is logged and leaves the menu as inflated.
        try {
            // Refresh
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            // Search
            searchItem = menu.findItem(R.id.menu_search);
            // Both the permission check and the host check must pass; otherwise the item is hidden
            // and the icons keep their inflated look.
            if ((account.canGuestSearch() || account.isSignedIn()) && this.getActivity() instanceof MainActivity) {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // Links the search view to the host activity's searchable configuration when
                    // the system search service is available; a null manager skips this step.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    // Failures in this inner block are logged separately so icon tinting below
                    // still runs.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // The contrast colour decides between white and black icon sets; any result other
                // than exactly Color.WHITE gets the black icons.
                int color = Color.parseColor(appContext.config.theme.ActionBarBgColor);
                int textColor = ColorHelper.getContrastColor(color);
                if (textColor == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Refresh only starts a new load when there is no task yet or the last one has FINISHED, so
     * presses during a load are ignored; every item still falls through to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                if (accountTask == null || accountTask.status == BackgroundTask.Status.FINISHED) {
                    accountTask = new LoadAccountTask();
                    accountTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 111 triggers a reload, and unlike the menu refresh it starts one without
     * checking whether a load is already running.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) { // REFRESH
            accountTask = new LoadAccountTask();
            accountTask.execute();
        }
    }

    /**
     * Holds the latest load so the refresh handler can check its status; each reload replaces it.
     */
    private LoadAccountTask accountTask;

    /**
     * Opens the search screen with the module id and raw query, then collapses the action view;
     * returning true reports the submit as handled, so SearchView takes no default action.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        searchItem.collapseActionView();
        return true;
    }

    /**
     * Returning false leaves typing to SearchView's default behaviour; no live filtering happens
     * here.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Returning false lets SearchView clear and iconify itself as usual on close.
     */
    @Override
    public final boolean onClose() {
        return false;
    }

    /**
     * Loads any missing config and user off the main thread and then rebuilds both cards; it is
     * started from onActivityCreated, the refresh item and onActivityResult.
     */
    private final class LoadAccountTask extends BackgroundTask {
        /**
         * Shows the progress bar; if the view is not there yet the exception is logged and the
         * load still goes on.
         */
        @Override
        protected final void onPreExecute() {
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return loadAccount();
        }

        /**
         * Returns false after logging on any exception and true otherwise. Config and user are
         * fetched only when null, so repeated refreshes skip work that is already done.
         */
        private Boolean loadAccount() {
            try {
                // The config is loaded before the user because the card builders read
                // account.config flags such as signUpEnabled.
                if (account.config == null)
                    appContext.sessionStore.loadConfig(moduleId);
                if (account.user == null) {
                    // Connects only when the session store is not connected yet, using the auth
                    // and API URLs stored for this account, before asking for the user.
                    if (!appContext.sessionStore.isConnected()) {
                        String authUrl = appContext.forumSettings.getAuthUrl(account);
                        String apiUrl = appContext.forumSettings.getApiUrl(account);
                        appContext.sessionStore.connect(authUrl, apiUrl);
                    }
                    appContext.sessionStore.loadUser(moduleId);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
            return true;
        }

        /**
         * The Boolean result is not checked, so the cards are rebuilt from whatever state the
         * account has, even after a failed load.
         */
        @Override
        protected final void onPostExecute(Object result) {
            // Skips all UI work if the fragment was detached while the load ran, because getString
            // and the resource lookups below need an attached fragment.
            if (ForumAccountFragment.this.isAdded()) {
                AccountLinksCard card = new AccountLinksCard(appContext);
                card.A();
                // The first load installs the card with setCard; later loads hand the new card to
                // a() on the existing view instead.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(card);
                } else {
                    accountCard.a(card);
                }
                accountCard.setVisibility(View.VISIBLE);

                // The forum card follows the same first-load or later-load split as the account
                // card.
                ForumLinksCard forumLinksCard = new ForumLinksCard(appContext);
                forumLinksCard.A();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(forumLinksCard);
                } else {
                    forumCard.a(forumLinksCard);
                }
                forumCard.setVisibility(View.VISIBLE);

                try {
                    if (getView() != null) {
                        // Hide progress
                        ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);

                        // Fade Out Progress
                        Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // The listener hides the bar when the fade ends; without it the bar would
                        // show again at full opacity once the animation finished.
                        fadeout.setAnimationListener(new ProgressHideListener(progress));
                        progress.startAnimation(fadeout);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final void onCancelled() {

        }
    }

    /**
     * Sets its progress bar to GONE when the fade-out ends; the start and repeat callbacks do
     * nothing.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        public ProgressHideListener(ProgressBar progress) {
            progressBar = progress;
        }

        private ProgressBar progressBar;

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Run after the user confirms sign-out: it refreshes the session for this module off the main
     * thread and then clears the session store's URLs.
     */
    private final class RefreshSessionTask extends BackgroundTask {
        private boolean sessionLoaded;

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            // Runs in the background and records the returned flag, then clears the URLs whatever
            // the result was.
            sessionLoaded = appContext.sessionStore.refreshSession(moduleId);
            appContext.sessionStore.authUrl = null;
            appContext.sessionStore.apiUrl = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                if (!isAdded())
                    return;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return;
            }

        }

        @Override
        protected final void onCancelled() {

        }
    }

    /**
     * Lists the account actions for the current sign-in state, and each row's click opens the
     * screen chosen by its key.
     */
    public final class AccountLinksCard extends a_2 {
        public AccountLinksCard(Context context) {
            super(context);
        }

        private List<a_2.c> items;

        /**
         * One row; key picks the click action and must match one of the strings assigned in c().
         */
        public final class AccountLinkItem extends a_2.a_3 {
            public String title;
            public String value;
            public int iconResId;
            public String key;

            public AccountLinkItem(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);

                // Compares the clicked row's key with fixed strings; a key that matches none of
                // them does nothing.
                this.a(new a_2.d() {
                    @Override
                    public final void a(a_2.c link) {
                        AccountLinkItem item = (AccountLinkItem) link;
                        if (item.key.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("PROFILE")) {
                            // Sign-in state is checked again at click time because it may have
                            // changed since the card was built; a signed-out click on PROFILE is
                            // ignored.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.key.equals("SIGNIN")) {
                            // Sign-in and sign-up are started through the activity with codes 3
                            // and 7, so their results go to the host activity rather than to this
                            // fragment's onActivityResult.
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.key.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.key.equals("SIGNOUT")) {
                            // Asks for confirmation first; the No button has no listener and only
                            // closes the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Clears the in-memory user and stored URLs before the session
                                    // refresh starts, then calls refreshNavigation right away
                                    // without waiting for the task, which requires the host to be
                                    // a MainActivity.
                                    account.user = null;
                                    appContext.forumSettings.setAuthUrl(account, null);
                                    appContext.forumSettings.setApiUrl(account, null);

                                    RefreshSessionTask refreshSessionTask = new RefreshSessionTask();
                                    refreshSessionTask.execute();

                                    ((MainActivity) getActivity()).refreshNavigation();
                                }
                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        /**
         * Returns the row layout that matches the theme, with the same "DARK" test as the fragment
         * layout.
         */
        @Override
        public final int d() {
            if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        protected final void b() {
            a(false);
        }

        /**
         * Fills a recycled row from an AccountLinkItem; c() never sets value, so it is null and
         * setText(null) leaves the value label empty.
         */
        @Override
        public final View a(final a_2.c link, View view) {
            TextView txtTitle = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView ivIcon = (ImageView) view.findViewById(android.support.v4.R.id.icon);

            AccountLinkItem item = (AccountLinkItem) link;
            txtTitle.setText(item.title);
            txtValue.setText(item.value);
            ivIcon.setImageResource(item.iconResId);
            // Tints every icon the same light blue at alpha 200 out of 255, whatever drawable the
            // item set.
            ivIcon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        /**
         * Builds the header on each rebuild, so it reflects the sign-in state at that moment.
         */
        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            AccountHeaderCard header = new AccountHeaderCard(m());

            // Needs a signed-in user with a non-empty name; otherwise the generic account title is
            // used and avatarUrl stays null, which later selects a default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.a(account.user.userName);
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.a(getString(R.string.account));
            }

            return header;
        }

        /**
         * Binds the avatar and title into the shared header layout; each view is null-checked so a
         * layout without one of them is skipped.
         */
        public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String avatarUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Avatar load failures are logged and the title is still set below.
             */
            @Override
            public final void a(View view) {
                if (view != null) {
                    // Retrieve elements
                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (imageView != null) {

                        // A non-empty avatarUrl is parsed and loaded; otherwise a packaged default
                        // avatar matching the theme is used. In each branch the view's current
                        // controller is passed into the chained call whose result becomes its new
                        // controller.
                        try {
                            // Change the header ico
                            if (!TextUtils.isEmpty(avatarUrl)) {
                                Uri uri = Uri.parse(avatarUrl);
                                com.facebook.drawee.c.b_2 controller = com.facebook.drawee.a.a.b_2.a().a(ImageRequestBuilder.a(uri).a());
                                controller.d_3 = false;
                                imageView.setController(((com.facebook.drawee.a.a.d) controller).a(imageView.getController()).c());
                            } else {
                                if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                                    Uri uri = com.facebook.common.util.e.a(R.drawable.default_avatar_dark);
                                    com.facebook.drawee.c.b_2 controller = com.facebook.drawee.a.a.b_2.a().a(ImageRequestBuilder.a(uri).a());
                                    controller.d_3 = false;
                                    imageView.setController(((com.facebook.drawee.a.a.d) controller).a(imageView.getController()).c());
                                } else {
                                    Uri uri = com.facebook.common.util.e.a(R.drawable.default_avatar_light);
                                    com.facebook.drawee.c.b_2 controller = com.facebook.drawee.a.a.b_2.a().a(ImageRequestBuilder.a(uri).a());
                                    controller.d_3 = false;
                                    imageView.setController(((com.facebook.drawee.a.a.d) controller).a(imageView.getController()).c());
                                }
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }

                    // The title colour follows the theme, using the same "DARK" test as the
                    // layouts.
                    TextView txtTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (txtTitle != null) {
                        txtTitle.setText(A);
                        if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
                            txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Builds a new list on each call from the account's state at that time. For example,
         * signed out with signUpEnabled "1" gives SIGNIN, SIGNUP; signed in with messages on and
         * conversations off gives MESSAGE, PROFILE, SIGNOUT.
         */
        @Override
        protected final List<a_2.c> c() {
            items = new ArrayList<a_2.c>();

            // Sign In
            if (!account.isSignedIn()) {
                AccountLinkItem item = new AccountLinkItem(this);
                item.title = getString(R.string.sign_in);
                item.key = "SIGNIN";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign up
            if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1")) {
                // Sign-up needs a loaded config whose signUpEnabled is exactly "1"; a null config
                // or flag leaves only sign-in.
                AccountLinkItem item = new AccountLinkItem(this);
                item.title = getString(R.string.sign_up);
                item.key = "SIGNUP";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Message
            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountLinkItem item = new AccountLinkItem(this);
                item.title = getString(R.string.messages);
                item.key = "MESSAGE";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            // Conversation
            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountLinkItem item = new AccountLinkItem(this);
                item.title = getString(R.string.conversations);
                item.key = "CONVERSATION";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            // Profile
            if (account.isSignedIn()) {
                AccountLinkItem item = new AccountLinkItem(this);
                item.title = getString(R.string.profile);
                item.key = "PROFILE";
                item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            // Sign Out
            if (account.isSignedIn()) {
                AccountLinkItem item = new AccountLinkItem(this);
                item.title = getString(R.string.sign_out);
                item.key = "SIGNOUT";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }
    }

    /**
     * Lists forum-wide links; its rows open statistics or people screens for this module.
     */
    public final class ForumLinksCard extends a_2 {
        public ForumLinksCard(Context context) {
            super(context);
        }

        private List<a_2.c> items;

        /**
         * One forum row; its click handler only reacts to the keys STATISTICS and PEOPLE.
         */
        public final class ForumLinkItem extends a_2.a_3 {
            public String title;
            public String value;
            public int iconResId;
            public String key;

            public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);

                this.a(new a_2.d() {
                    @Override
                    public final void a(a_2.c link) {
                        ForumLinkItem item = (ForumLinkItem) link;
                        if (item.key.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Uses the same themed row layouts as the account card.
         */
        @Override
        public final int d() {
            if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        protected final void b() {
            a(false);
        }

        /**
         * Binds rows exactly as the account card does; value is never set, so the value label
         * stays empty.
         */
        @Override
        public final View a(final a_2.c link, View view) {
            TextView txtTitle = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView ivIcon = (ImageView) view.findViewById(android.support.v4.R.id.icon);

            ForumLinkItem item = (ForumLinkItem) link;
            txtTitle.setText(item.title);
            txtValue.setText(item.value);
            ivIcon.setImageResource(item.iconResId);
            ivIcon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        /**
         * The header title is always the fixed forum string.
         */
        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            ForumHeaderCard header = new ForumHeaderCard(m());
            header.a(getString(R.string.forum));
            return header;
        }

        /**
         * Same header layout as the account card; the icon is shown only when iconUrl is set.
         */
        public final class ForumHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public ForumHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    // Retrieve elements
                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (imageView != null) {
                        // An empty or null iconUrl hides the icon view entirely instead of showing
                        // a default image.
                        if (TextUtils.isEmpty(iconUrl))
                            imageView.setVisibility(View.GONE);
                        else
                            try {
                                // Change the header ico
                                Uri uri = Uri.parse(iconUrl);
                                com.facebook.drawee.c.b_2 controller = com.facebook.drawee.a.a.b_2.a().a(ImageRequestBuilder.a(uri).a());
                                controller.d_3 = false;
                                imageView.setController(((com.facebook.drawee.a.a.d) controller).a(imageView.getController()).c());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                    }

                    TextView txtTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (txtTitle != null) {
                        txtTitle.setText(A);
                        if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
                            txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Statistics is always added, so the list has one or two rows; for example, a guest where
         * guestWhosOnline is "0" gets only STATISTICS.
         */
        @Override
        protected final List<a_2.c> c() {
            items = new ArrayList<a_2.c>();

            // Peoples
            if (account.config != null && !account.isPeopleHidden()
                    && ((account.config.guestWhosOnline != null && account.config.guestWhosOnline.equals("1")) || account.isSignedIn())) {
                // People needs a loaded config, the people link not hidden, and either guests
                // allowed to see who is online ("1") or a signed-in user.
                ForumLinkItem item = new ForumLinkItem(this);
                item.title = getString(R.string.people);
                item.key = "PEOPLE";
                item.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            // Statistics
            ForumLinkItem item = new ForumLinkItem(this);
            // Added on every call, with no condition on config or sign-in state.
            item.title = getString(R.string.statistics);
            item.key = "STATISTICS";
            item.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }
    }
}

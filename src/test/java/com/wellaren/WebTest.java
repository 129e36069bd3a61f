/*
 * Robolectric tests that drive MainActivity's WebView by calling its WebViewClient,
 * WebChromeClient and DownloadListener callbacks directly, as the WebView would. They then check
 * what the activity did: the URLs it loaded, the intents it started, its toasts, its menu state
 * and its download requests. Each test starts from an activity that has already been set up, with
 * the first module loaded. Within a test, the WebView, the queue of started intents and the app()
 * objects carry over from one call to the next. The order of calls therefore matters: route
 * consumes one started intent per call.
 */
package com.wellaren;

import static com.wellaren.TestSupport.app;
import static com.wellaren.TestSupport.menu;
import static com.wellaren.TestSupport.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.tweakers.rss.feeds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own activity,
     * already taken through create, start and resume by setup().
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    /**
     * This keeps the first activity even after controller.recreate(), so the recreation test reads
     * the new one through controller.get().
     */
    private final MainActivity main = controller.get();

    /**
     * The view is looked up on every call, never cached, and always on main, never on a recreated
     * activity.
     */
    private WebView web() {
        return main.findViewById(R.id.web);
    }

    /**
     * The second navigation child is the About entry, as the label check in the first test
     * confirms.
     */
    private void showAbout() {
        ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(1).performClick();
    }

    /** Routes a URL as a link tap does, then finishes the page, and names what was started. */
    private String route(String url) {
        // Calling onPageFinished after every routed URL matters. A navigation made before the last
        // page finished is treated as a redirect and loaded in place, so without it each route
        // would be taken for a redirect of the one before.
        WebViewClient client = shadowOf(web()).getWebViewClient();
        boolean handled = client.shouldOverrideUrlLoading(web(), url);
        client.onPageFinished(web(), url);
        // Only the oldest queued intent is taken, so an intent left over from an earlier step
        // would be read here instead of the routed one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // "handled" means the client kept the URL but started nothing; "loads here" means it
        // returned false and left the WebView to load the URL itself.
        if (intent == null)
            return handled ? "handled" : "loads here";
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        return name != null ? name.substring(name.lastIndexOf('.') + 1) + " " + intent.getStringExtra("URL")
                : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void startShowsTheFirstModuleAndNavigation() {
        // The first module is loaded from port 8377 with an Accept-Language header.
        assertEquals("http://localhost:8377/", shadowOf(web()).getLastLoadedUrl());
        assertEquals("en-US,en;q=0.8", shadowOf(web()).getLastAdditionalHttpHeaders().get("Accept-Language"));
        ViewGroup navigation = main.findViewById(R.id.navigation);
        assertEquals("About", ((TextView) navigation.getChildAt(1)).getText());
        showAbout();
        assertEquals("http://wellaren_base", shadowOf(web()).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.startsWith("<h1>About</h1>"));
    }

    @Test
    public void titleProgressAndBridgeFollowThePage() throws Exception {
        assertEquals("Module Reader", main.getSupportActionBar().getTitle());
        // The page title replaces the initial "Module Reader" in the action bar.
        shadowOf(web()).getWebChromeClient().onReceivedTitle(web(), "Front page");
        assertEquals("Front page", main.getSupportActionBar().getTitle());
        ProgressBar progress = main.findViewById(R.id.web_progress);
        // Below 100 the bar is shown at that value; at 100 it is set to GONE, not just left full.
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The bridge is reached by reflection through the name the page's JavaScript uses, so only
        // the method names and signatures are relied on here.
        Object bridge = shadowOf(web()).getJavascriptInterface("WellaRen");
        bridge.getClass().getMethod("showToast", String.class).invoke(bridge, "Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // The default configuration reports the LIGHT theme.
        assertEquals("LIGHT", bridge.getClass().getMethod("getDisplayTheme").invoke(bridge));
    }

    @Test
    public void linksAreRoutedInTheCodesOrder() {
        // Registers a 1000 ms clip with no preparation delay for this source, because the shadow
        // player rejects data sources it has no media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals("handled", route("http://localhost/simple-loading.html"));
        assertEquals("android.intent.action.VIEW http://localhost/latest.rss", route("http://localhost/latest.rss"));
        assertEquals("android.intent.action.VIEW https://twitter.com/intent/tweet?url=a", route("https://twitter.com/intent/tweet?url=a"));
        assertEquals("android.intent.action.VIEW market://details?id=a", route("market://details?id=a"));
        // The same market link straight after the first is swallowed: it counts as handled, but
        // nothing is started.
        assertEquals("handled", route("market://details?id=a"));
        // The wellaren.youtube: prefix is rewritten to the vnd.youtube: scheme.
        assertEquals("android.intent.action.VIEW vnd.youtube:abc", route("wellaren.youtube:abc"));
        assertEquals("ExoMediaPlayerActivity http://localhost/v.mp4", route("wellaren.video:http://localhost/v.mp4"));
        // Audio starts MediaPlayerActivity with no URL extra, hence "null". The URL goes to the
        // app's shared player instead, as the next assertion shows.
        assertEquals("MediaPlayerActivity null", route("wellaren.audio:http://localhost/a.mp3"));
        assertEquals("http://localhost/a.mp3", app().mediaPlayer.getTitle());
        assertEquals("WebBrowserActivity http:///page", route("http://wellaren_base/page"));
        // A wtai call link becomes a VIEW tel: intent, while a plain tel: link becomes DIAL.
        assertEquals("android.intent.action.VIEW tel:123", route("wtai://wp/mc;123"));
        assertEquals("android.intent.action.DIAL tel:456", route("tel:456"));
        assertEquals("loads here", route("about:blank"));
        assertEquals("android.intent.action.SENDTO mailto:team@localhost", route("mailto:team@localhost"));
        // A plain http .mp4 link goes to WebActionActivity, unlike the wellaren.video: form, which
        // goes to ExoMediaPlayerActivity.
        assertEquals("WebActionActivity http://localhost/v.mp4", route("http://localhost/v.mp4"));
        assertEquals("WebBrowserActivity http://localhost/page.html", route("http://localhost/page.html"));
        assertEquals("android.intent.action.VIEW market://search?q=pname:org.example.scanner",
                route("intent://scan/#Intent;scheme=scan;package=org.example.scanner;end"));

        // A repeat of the last URL is ignored until the screen resumes.
        assertEquals("handled", route("intent://scan/#Intent;scheme=scan;package=org.example.scanner;end"));
        // A pause and resume clears the remembered last URL, so the same link starts an intent
        // again.
        controller.pause().resume();
        assertTrue(route("intent://scan/#Intent;scheme=scan;package=org.example.scanner;end").startsWith("android.intent.action.VIEW"));

        // A navigation before the last page finished is a redirect: it loads here with the header.
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "http://localhost/a");
        // The client returns true but loads the URL itself, sending the same Accept-Language
        // header as the first load.
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "http://localhost/b"));
        assertEquals("http://localhost/b", shadowOf(web()).getLastLoadedUrl());
        assertEquals("en-US,en;q=0.8", shadowOf(web()).getLastAdditionalHttpHeaders().get("Accept-Language"));
    }

    @Test
    public void downloadsAreQueuedOnlyWithStoragePermission() {
        shadowOf(web()).getDownloadListener().onDownloadStart("http://localhost/a.zip", "", null, "application/zip", 10);
        // Without storage permission, a permission request with code 123 is made and nothing is
        // queued.
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, downloads.getRequestCount());
        // Drains whatever the refused attempt may have started, so later route calls don't read
        // it.
        shadowOf(main).getNextStartedActivity();

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(web()).getDownloadListener().onDownloadStart("http://localhost/a.zip", "", null, "application/zip", 10);
        // Request 0 is the first one queued, made only now that the permission has been granted.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("a.zip", request.getTitle());
        // The file goes to the Download directory under the last path segment of the URL.
        assertTrue(request.getDestination().getPath().endsWith("/Download/a.zip"));
        // By default both mobile and Wi-Fi are allowed; the setting below narrows this to Wi-Fi
        // alone.
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        assertEquals("Downloading: a.zip", ShadowToast.getTextOfLatestToast());

        // commit() writes synchronously, so the next download already sees the Wi-Fi-only setting.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("DownloadOverWifiOnly", true).commit();
        // A .pdf link is downloaded rather than opened: it is handled, starts no intent and
        // becomes request 1.
        assertEquals("handled", route("http://localhost/report.pdf"));
        request = shadowOf(downloads.getRequest(1));
        assertEquals("report.pdf", request.getTitle());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
    }

    @Test
    public void errorPageThenRefreshReloadsTheModule() {
        web().loadUrl("http://localhost/broken");
        // An error shows its description as a toast and loads an error page as data.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "Host unreachable", "http://localhost/broken");
        assertEquals("Host unreachable", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains("Page not found"));
        // The error page finishes at the base URL, as data pages do.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), "http://wellaren_base");
        select(main, R.id.menu_refresh);
        // The first refresh after the error page calls loadUrl on the module's address, not
        // reload().
        assertEquals(0, shadowOf(web()).getReloadInvocations());
        assertEquals("http://localhost:8377/", shadowOf(web()).getLastLoadedUrl());
        select(main, R.id.menu_refresh);
        // The next refresh is an ordinary reload().
        assertEquals(1, shadowOf(web()).getReloadInvocations());
    }

    @Test
    public void menuShowsAndActsAsTheCodeSays() {
        MenuBuilder menu = menu(main);
        // At start there is no history, so back is hidden, and no page is loading, so cancel is
        // hidden.
        assertFalse(menu.findItem(R.id.menu_backward).isVisible());
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        // The default theme uses the dark icon set.
        assertEquals(R.drawable.holo_dark_navigation_cancel, shadowOf(menu.findItem(R.id.menu_cancel).getIcon()).getCreatedFromResId());

        shadowOf(web()).pushEntryToHistory("http://localhost:8377/");
        shadowOf(web()).pushEntryToHistory("http://localhost/next");
        // Two history entries allow going back, and a started page that has not finished shows
        // cancel.
        shadowOf(web()).getWebViewClient().onPageStarted(web(), "http://localhost/next", null);
        menu = menu(main);
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
        select(main, R.id.menu_backward);
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        // Forward is selected even though the WebView has no forward entry; the test only checks
        // that goForward was called once.
        select(main, R.id.menu_forward);
        assertEquals(1, shadowOf(web()).getGoForwardInvocations());

        // A white action bar background switches the icons to the light set.
        app().config.theme.ActionBarBgColor = "#FFFFFF";
        showAbout();
        menu = menu(main);
        // Refresh is hidden while the About page is shown.
        assertFalse(menu.findItem(R.id.menu_refresh).isVisible());
        assertEquals(R.drawable.holo_light_navigation_back, shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
    }

    @Test
    public void fileChooserAnswersWithAFileUriOrNull() {
        // A one-element array lets the lambda store the answer while staying capturable.
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        File file = new File(app().getCacheDir(), "photo.png");
        // receiveResult hands the picker's answer to the activity as if the chooser had returned.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Uri.fromFile(file), picked[0][0]);

        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled pick answers with null, overwriting the earlier array.
        assertNull(picked[0]);
    }

    @Test
    public void adAndTrackingOnlyWhereTheSettingsShowAds() {
        ViewGroup ad = main.findViewById(R.id.admob_web_toolbar);
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText());
        // Exactly one tracking event has been recorded by the end of start-up.
        assertEquals(1, app().tracker.events.size());
        showAbout();
        // Runs the work posted to the main looper, which the ad removal depends on before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.admob_web_toolbar)).getChildCount());
        // Showing About removes the ad and records no further tracking event.
        assertEquals(1, app().tracker.events.size());
    }

    @Test
    public void recreationRestoresTheWebViewInsteadOfLoading() {
        showAbout();
        shadowOf(web()).pushEntryToHistory("http://wellaren_base");
        shadowOf(web()).pushEntryToHistory("http://localhost/page2");
        // recreate() destroys this activity and builds a new one from its saved state.
        controller.recreate();
        WebView web = controller.get().findViewById(R.id.web);
        // Both history entries survive in the new WebView.
        assertEquals(2, web.copyBackForwardList().getSize());
        assertEquals("http://localhost/page2", shadowOf(web).getLastLoadedUrl());
        // No loadDataWithBaseURL call was made after recreation, so the About page was not
        // rendered again; the WebView's saved state was restored instead.
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
    }
}

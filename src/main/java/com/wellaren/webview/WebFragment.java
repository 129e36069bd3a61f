/*
 * Shows one module's web content in a WebView and sends most navigation out of it to other
 * screens, intents or downloads. onCreate must run first: it loads the module's Web record and
 * settings that onViewCreated, the clients and the menu all read. The page is loaded either as a
 * remote URL with an Accept-Language header (type "Link") or as inline HTML under a fixed base
 * URL. PageWebViewClient and PageChromeClient share the fragment's fields: the
 * pageFinished/redirecting flags, read by onPrepareOptionsMenu to choose between refresh and
 * cancel; the progress bar; and the file-chooser callbacks, which onActivityResult answers for
 * request code 1.
 */
package com.wellaren.webview;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.helper.ColorHelper;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.AdHelper;
import com.wellaren.helper.LocaleHelper;
import com.wellaren.util.MimeTypeUtils;
import com.wellaren.util.UriUtils;
import com.tweakers.rss.feeds.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.b_2;

/**
 * Expects a "ModuleId" long in its arguments and a host that is an AppCompatActivity; onResume
 * further casts the host to MainActivity.
 */
public final class WebFragment extends Fragment {
    /**
     * Key used to fetch both the Web record and the Module from the data manager.
     */
    private Long moduleId;
    private WebView webView;
    private Web web;
    /**
     * Base URL for inline HTML and for the error page; links that begin with it are caught and
     * rewritten in shouldOverrideUrlLoading, and onPageStarted ignores the bare value.
     */
    private String baseUrl = "http://wellaren_base";
    private Module module;
    private ApplicationContext appContext;
    /**
     * True while the error page is shown, so refresh reloads the module's own content instead of
     * calling reload() on the error HTML.
     */
    private boolean hasError;
    /**
     * Set false when a page starts and true when it finishes without a redirect;
     * onPrepareOptionsMenu shows cancel while it is false.
     */
    boolean pageFinished = true;
    /**
     * Set when a new URL arrives before the previous page finished; onPageFinished clears it once,
     * and shouldOverrideUrlLoading loads such URLs in place.
     */
    boolean redirecting = false;
    private ViewGroup adContainer;
    private AdHelper adHelper;
    private ProgressBar progressBar;
    /**
     * Last URL seen by shouldOverrideUrlLoading, used to drop an identical repeated request;
     * onResume clears it.
     */
    private String lastUrl;
    /**
     * Pending single-Uri callback from the openFileChooser overloads; answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending Uri-array callback from onShowFileChooser; answered and cleared in onActivityResult.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();

        // Bundle.getLong yields 0 when the key is absent, so the lookups below then run with id 0.
        moduleId = getArguments().getLong("ModuleId");
        web = appContext.dataManager.getWeb(moduleId);
        module = appContext.dataManager.getModule(moduleId);

        // Resets the bar title to the app name; onReceivedTitle later replaces it with the page
        // title when one arrives.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setTitle(R.string.app_name);

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // called, and the back/forward/refresh/cancel items do not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every setup step runs inside this try, so one failure is logged and leaves the rest of
        // the view unconfigured instead of crashing the host.
        try {
            progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
            // Matches the 0 to 100 range that onProgressChanged receives.
            progressBar.setMax(100);

            webView = (WebView) view.findViewById(R.id.web);
            // The DOM storage setter is used only from API 7.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
                webView.getSettings().setDomStorageEnabled(true);
            }
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            // JavaScript has to be on for pages to reach the WellaRen bridge added below.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            // Every request from this WebView carries the app-wide user agent held by the
            // application context.
            webView.getSettings().setUserAgentString(appContext.userAgent);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setDisplayZoomControls(false);
            }

            webView.getSettings().setUseWideViewPort(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // Both clients are inner classes; they read and write this fragment's fields, so they
            // must not outlive its view.
            webView.setWebChromeClient(new PageChromeClient((AppCompatActivity) getActivity()));
            webView.setWebViewClient(new PageWebViewClient());
            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);
            // Requests focus on press and release so the WebView keeps input focus; returning
            // false leaves normal touch handling to the WebView.
            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // Handles downloads the page starts itself. Below API 9 the URL goes to any app that
            // can view it; otherwise a DownloadManager request is queued when b_2.a returns true
            // for the storage permission.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(url));
                        startActivity(myIntent);
                    } else {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (b_2.a(getActivity(), perms)) {
                            // The folder is created before its URI is requested as the
                            // destination.
                            appContext.fileManager.createDownloadFolder();
                            DownloadManager dm = (DownloadManager) appContext
                                    .getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            // One name serves as the destination file, the notification title and
                            // the toast text.
                            String filename = appContext.fileManager.getDownloadFileName(null,
                                    url, mimetype);

                            request.setDestinationUri(appContext.fileManager
                                    .getDownloadUri(filename));
                            // The completion notification uses the API 11 setter; older versions
                            // use the deprecated running-notification flag.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                request.setShowRunningNotification(true);
                            }
                            // The user's Wi-Fi-only setting limits network types; roaming is
                            // refused in both cases.
                            if (appContext.settings.isDownloadOverWifiOnly()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                        | DownloadManager.Request.NETWORK_WIFI);
                            }
                            request.setAllowedOverRoaming(false);
                            request.setTitle(filename);
                            request.setDescription(url);
                            request.setMimeType(mimetype);
                            dm.enqueue(request);

                            Toast.makeText(
                                    appContext,
                                    getString(R.string.downloading) + ": "
                                            + filename, Toast.LENGTH_LONG).show();
                        } else {
                            // When b_2.a returns false, this call is made with request code 123
                            // and nothing is queued on this path.
                            b_2.a(getActivity(),
                                    123, perms);
                        }
                    }
                }
            });
            // Pages reach the bridge as window.WellaRen. Only methods marked @JavascriptInterface
            // are callable.
            webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");

            // Cookie setup failures are logged on their own, so the page still loads.
            try {
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The third-party cookie setter exists only from API 21.
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }

                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            // A saved state restores the WebView's history and page; hasError is reset only on a
            // fresh load.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                // For "Link" the data is a URL; otherwise it is HTML, loaded under baseUrl so its
                // relative links resolve to URLs beginning with that base.
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), extraHeaders);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
                hasError = false;
            }

            // The ad is shown, and "Web" is tracked, only when this module's settings enable ads;
            // adHelper is created once and reused.
            if (appContext.moduleSettings.getByGuid(module.getGuid()).IsShowAd) {
                adContainer = (ViewGroup) getView().findViewById(R.id.admob_web_toolbar);
                if (adHelper == null) {
                    adHelper = new AdHelper(getActivity());
                }
                adHelper.showAd(adContainer);
                appContext.tracker.track("Web");
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Handles page errors, decides where each navigation goes, and keeps the loading flags that
     * drive the menu.
     */
    final class PageWebViewClient extends WebViewClient {

        /**
         * Shows the platform's error text, sets hasError, and replaces the page with a local "not
         * found" page built from localized strings under baseUrl.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
            hasError = true;
            webView.loadDataWithBaseURL(
                    baseUrl,
                    "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
                            + getString(R.string.page_not_found)
                            + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>"
                            + getString(R.string.page_not_found)
                            + "</h1> <br /> <p>"
                            + getString(R.string.page_not_found_desc)
                            + "<br></p></div></center> <br /> </div> </center> </body> </html>",
                    "text/html", "UTF-8", "");
        }

        /**
         * Returning true means the app handled the URL and the WebView loads nothing; false lets
         * the WebView load it. The checks run in order and the first match wins.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Example: page A has started (pageFinished false) and a server redirect to B arrives
            // here, so redirecting becomes true and B is later loaded in place at the redirect
            // branch.
            if (pageFinished == false) {
                redirecting = true;
            }
            pageFinished = false;

            // Returning true with no other action drops this navigation.
            if (url.endsWith("simple-loading.html")) {
                return true;
            }

            // Feed URLs are handed to any app that views them.
            if (url.endsWith("/latest.rss")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }

            if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php") || url.startsWith("https://twitter.com/intent/tweet?url=") || url.equals("http://disqus.com/") || url.equals("http://disqus.com/account/") || url.startsWith("http://docs.disqus.com/kb")) {
                String protocolFixedUrl = url;
                if (url.startsWith("//"))
                    protocolFixedUrl = "http:" + url;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(protocolFixedUrl));
                startActivity(i);
                return true;
            }

            if (url == null)
                return false;

            // Ignore a repeated request for the same URL
            if (lastUrl != null) {
                if (lastUrl.equals(url)) {
                    return true;
                }
            }
            // Stored before any handling, so a second identical request returns true without doing
            // anything until onResume clears it.
            lastUrl = url;

            try {
                // Store links go straight to whichever app handles the market scheme.
                if (url != null && url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    startActivity(intent);
                    return true;
                }

                // YouTube
                try {
                    // "wellaren.youtube:abc123" launches "vnd.youtube:abc123". With no id after the
                    // prefix the URL falls through to the later checks.
                    String wellarenPrefix = "wellaren.youtube:";
                    if (url.startsWith(wellarenPrefix)) {
                        if (url.startsWith(wellarenPrefix) && url.length() > wellarenPrefix.length()) {
                            String videoId = url.substring(wellarenPrefix.length());
                            // launch Youtube App
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                                    .parse("vnd.youtube:" + videoId));
                            // The id is passed both in the URI and as a VIDEO_ID extra.
                            intent.putExtra("VIDEO_ID", videoId);

                            startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Media URL
                try {
                    String wellarenPrefix = "wellaren.video:";
                    if (url.startsWith(wellarenPrefix)) {
                        String videoUrl = url.replace(wellarenPrefix, "");
                        try {
                            Intent intent = new Intent(appContext,
                                    ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", videoUrl);
                            appContext.startActivity(intent);
                            return true;
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            // Even on failure the custom scheme is consumed, so the WebView never
                            // tries to load it.
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
                try {
                    String wellarenPrefix = "wellaren.audio:";
                    if (url.startsWith(wellarenPrefix)) {
                        // The stripped URL is queued as both arguments, playback starts, and then
                        // the media player screen opens; failures are also consumed.
                        String autoPlayUrl = url.replace(wellarenPrefix, "");
                        try {
                            // Add to queue
                            appContext.mediaPlayer.addToQueue(autoPlayUrl, autoPlayUrl);
                            appContext.mediaPlayer.startPlayback(false);

                            // open media player
                            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            startActivity(intent);
                            return true;
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith("http://wellaren_base")) {
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                        getActivity().startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                /* wtai tel */
                try {
                    if (url.startsWith("wtai://wp/")) {
                        if (url.startsWith("wtai://wp/mc;")) {
                            String number = url.substring(13);
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("tel:" + number));
                            appContext.startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                /* tel */
                try {
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                // about: pages load inside the WebView.
                if (url.startsWith("about:")) {
                    return false;
                }

                // Opens "mailto:" links using the native mail client.
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // A redirect inside a load in progress stays in this WebView, reloaded with the
                // Accept-Language header; true is returned because the load is started here. If
                // that fails, the URL goes on to the checks below.
                if (redirecting == true) {
                    try {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                // Web links are never loaded in this WebView past this point: media types open the
                // action screen, application types (except xhtml) on API 9+ are downloaded, and
                // everything else opens the browser screen.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    String mimeType = MimeTypeUtils.getMimeType(url);
                    // Handle media
                    if (mimeType != null
                            && (mimeType.contains("video")
                            || mimeType.contains("audio") || mimeType
                            .contains("image"))) {
                        // Any type containing "video", "audio" or "image", e.g. "image/png", goes
                        // to the action screen with the URL.
                        Intent intent = new Intent(getActivity(), WebActionActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                        return true;
                    }
                    // Handle download
                    else if (mimeType != null
                            && mimeType.contains("application") && !mimeType.contains("xhtml")
                            && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (b_2.a(getActivity(), perms)) {
                            appContext.fileManager.createDownloadFolder();
                            DownloadManager dm = (DownloadManager) getActivity()
                                    .getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            String filename = appContext.fileManager.getDownloadFileName(null, url,
                                    mimeType);

                            request.setDestinationUri(appContext.fileManager
                                    .getDownloadUri(filename));
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                request.setShowRunningNotification(true);
                            }
                            if (appContext.settings.isDownloadOverWifiOnly()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                        | DownloadManager.Request.NETWORK_WIFI);
                            }
                            request.setAllowedOverRoaming(false);
                            request.setTitle(filename);
                            request.setDescription(url);
                            request.setMimeType(mimeType);
                            dm.enqueue(request);

                            Toast.makeText(
                                    appContext,
                                    getString(R.string.downloading) + ": "
                                            + filename, Toast.LENGTH_LONG).show();
                        } else {
                            b_2.a(getActivity(),
                                    123, perms);
                        }

                        // The URL counts as handled whether or not the request was queued.
                        return true;
                    }

                    // Open in the Web Browser Activity
                    Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                    intent.putExtra("URL", url);
                    getActivity().startActivity(intent);
                    return true;
                }
                // Our own scheme.
                else {
                    // Treat the scheme as a possible intent.
                    Intent intent;
                    try {
                        // Other schemes, including "intent:" URIs, are parsed as intents; a
                        // malformed one returns false and the WebView tries to load it.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                        Log.w("Browser", "Bad URI " + url + ": " + e.getMessage());
                        return false;
                    }
                    try {
                        if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                            String packagename = intent.getPackage();
                            if (packagename != null) {
                                Intent market = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://search?q=pname:" + packagename));
                                market.addCategory(Intent.CATEGORY_BROWSABLE);
                                appContext.startActivity(market);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                        return false;
                    }
                    if (intent != null) {
                        // Only allow browsable targets and let the system choose the component.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            // setSelector exists only from API 15.
                            intent.setSelector(null);
                        }
                    }

                    try {
                        // Returns true when a new activity was started; false or
                        // ActivityNotFoundException falls through to the generic fallback below.
                        if (getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        ErrorLogger.log(ex);
                    }
                }
            } catch (Exception ex) {
                // Any uncaught failure in the branches above also ends up at the fallback.
                ErrorLogger.log(ex);
            }

            // Fall back to any app that can view the URL
            try {
                // Last resort: offer the URL to any app that views it; if that throws, false lets
                // the WebView load it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getActivity().startActivity(i);
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return false;
        }

        private void loadContent(WebView view) {
            try {
                if (web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), extraHeaders);
                } else {
                    view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks loading and refreshes the menu so cancel replaces refresh.
            pageFinished = false;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }

            // Starts for the bare base URL, as from inline HTML or the error page, need nothing
            // further.
            if (url.equals("http://wellaren_base")) {
                return;
            }

            if (url.startsWith("http://comment")) {
                loadContent(view);
            } else if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Trace of a redirect A to B: finishing A leaves pageFinished false and the else
            // branch clears redirecting; finishing B then sets pageFinished true and refreshes the
            // menu.
            if (redirecting == false) {
                pageFinished = true;
            }
            if (pageFinished == true && redirecting == false) {
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } else {
                redirecting = false;
            }

            if (url.startsWith("http://disqus.com/logout")) {
                // Logout from disqus
                CookieManager.getInstance().removeAllCookie();
                // Load disqus again
                loadContent(view);
                // Delete history
                webView.clearHistory();

            } else if (url
                    .startsWith("http://disqus.com/next/login-success/")
                    || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                // Load disqus again because login is finished
                loadContent(view);
                // Delete history
                webView.clearHistory();
            }
        }

    }

    /**
     * Drives the progress bar and title, and starts the file picker for page upload fields.
     */
    final class PageChromeClient extends WebChromeClient {

        private final android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        /**
         * Created once on first request and reused for later videos.
         */
        private ProgressBar progressView;

        private AppCompatActivity activity;

        private ApplicationContext appContext;

        public PageChromeClient(AppCompatActivity activity) {
            super();
            this.activity = activity;
            this.appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            // This is the fragment's startActivityForResult, so the result arrives in the
            // fragment's onActivityResult.
            startActivityForResult(Intent.createChooser(i,"File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i,"File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i,"File Chooser"), 1);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true commits to answering this callback; onActivityResult always does,
            // with null when nothing is picked.
            filePathCallbacks = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i,"File Chooser"), 1);
            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (progressView == null) {
                progressView = new ProgressBar(appContext);
            }
            return progressView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar shows the value; at 100 it hides and resets to 0 so the next load
            // starts empty.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            try {
                // Empty titles are skipped, leaving the previous title in place.
                if (!TextUtils.isEmpty(title)) {
                    ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    ab.setTitle(title);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    public final class JsBridge {
        /**
         * The hosting activity, passed when the bridge is added.
         */
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String message) {
            // Shows any string the page passes as a short toast.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getDisplayTheme() {
            // Lets pages read the theme's primary background color string, e.g. to match their
            // styling.
            return appContext.colorHelper.themeColors.PrimaryBgColor;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            // WebView's onPause
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // WebView.onPause is public from API 11; older versions are reached through
                // reflection, whose failures are only printed.
                webView.onPause();
            } else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
                            .invoke(webView, (Object[]) null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }


    }


    @Override
    public void onResume() {
        // Reset lastUrl
        lastUrl = null;

        if (webView != null) {
            // WebView's onResume
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null)
                            .invoke(webView, (Object[]) null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Unlike onCreate, this cast needs the host to be MainActivity.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // After an error the current page is the error HTML, so the original content is
                // loaded again instead of reloading it.
                if (hasError == true) {
                    if (web.getType().equals("Link")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", LocaleHelper.getAcceptLanguage(appContext));
                        webView.loadUrl(web.getData(), extraHeaders);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                    hasError = false;
                } else {
                    // Without an error a Link reloads the current page, while inline HTML is
                    // loaded again from the module data.
                    if (web.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                }

                // Each action refreshes the menu so back/forward and refresh/cancel reflect the
                // new state.
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Check if webView can go back
        if (webView != null && webView.canGoBack())
            menu.findItem(R.id.menu_backward).setVisible(true);
        else
            menu.findItem(R.id.menu_backward).setVisible(false);

        // Check if webView can go forward
        if (webView != null && webView.canGoForward())
            menu.findItem(R.id.menu_forward).setVisible(true);
        else
            menu.findItem(R.id.menu_forward).setVisible(false);

        // Check refresh/cancel
        if (pageFinished == true && redirecting == false) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        // Set icon Dark/Light
        MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
        MenuItem cancelMenu = menu.findItem(R.id.menu_cancel);
        MenuItem forwardMenu = menu.findItem(R.id.menu_forward);
        MenuItem backwardMenu = menu.findItem(R.id.menu_backward);

        // Icons follow the theme so they contrast with the bar.
        if (appContext.colorHelper.getThemeType() == ColorHelper.ThemeType.DARK) {
            refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
            cancelMenu.setIcon(R.drawable.holo_dark_navigation_cancel);
            forwardMenu.setIcon(R.drawable.holo_dark_navigation_forward);
            backwardMenu.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
            cancelMenu.setIcon(R.drawable.holo_light_navigation_cancel);
            forwardMenu.setIcon(R.drawable.holo_light_navigation_forward);
            backwardMenu.setIcon(R.drawable.holo_light_navigation_back);
        }

        // Only link
        if (web.getType().equals("Link")) {
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_refresh).setVisible(false);

        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the WebView's history into the same bundle that onViewCreated passes to
        // restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only request code 1, from the file choosers, is handled. Cancellation or missing data gives
     * the pending callback null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (null != filePathCallback) {
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null
                            : data.getData();
                    if (result != null) {
                        String path = UriUtils.getPath(getActivity(), result);
                        Uri uri = Uri.fromFile(new File(path));
                        filePathCallback.onReceiveValue(uri);
                    } else {
                        filePathCallback.onReceiveValue(null);
                    }
                }
                if (null != filePathCallbacks) {
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null
                            : data.getData();
                    if (result != null) {
                        String path = UriUtils.getPath(getActivity(), result);
                        Uri uri = Uri.fromFile(new File(path));
                        filePathCallbacks.onReceiveValue(new Uri[]{uri});
                    } else {
                        filePathCallbacks.onReceiveValue(null);
                    }
                }
                // Both callbacks are cleared so the next chooser starts fresh and neither is
                // answered twice.
                filePathCallback = null;
                filePathCallbacks = null;
            }

            break;

            default:
                break;
        }
    }
}

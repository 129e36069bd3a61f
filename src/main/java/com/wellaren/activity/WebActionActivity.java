package com.wellaren.activity;

/**
 * Shows a media URL (video, audio or image) in a WebView.
 */
public final class WebActionActivity extends WebBrowserActivity {
}

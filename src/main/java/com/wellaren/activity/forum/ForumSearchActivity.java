/*
 * Shows its launching extras as lines of text via ForumScreenActivity.
 */
package com.wellaren.activity.forum;

public final class ForumSearchActivity extends ForumScreenActivity {
}

/*
 * Shows its launching extras as text, inherited from ForumScreenActivity.
 */
package com.wellaren.activity.forum;

public final class ForumConversationActivity extends ForumScreenActivity {
}

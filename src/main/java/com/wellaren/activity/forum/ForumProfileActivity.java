/*
 * Lists its intent extras as text via ForumScreenActivity.
 */
package com.wellaren.activity.forum;

public final class ForumProfileActivity extends ForumScreenActivity {
}

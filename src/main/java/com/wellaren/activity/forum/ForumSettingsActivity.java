/*
 * Inherits the extras-as-text screen from ForumScreenActivity without changes.
 */
package com.wellaren.activity.forum;

public final class ForumSettingsActivity extends ForumScreenActivity {
}

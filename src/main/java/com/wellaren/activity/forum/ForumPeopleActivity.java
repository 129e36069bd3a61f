/*
 * Displays the extras it was opened with, through ForumScreenActivity.
 */
package com.wellaren.activity.forum;

public final class ForumPeopleActivity extends ForumScreenActivity {
}

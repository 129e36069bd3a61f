/*
 * Displays its intent extras as text through ForumScreenActivity.
 */
package com.wellaren.activity.forum;

public final class ForumSignUpActivity extends ForumScreenActivity {
}

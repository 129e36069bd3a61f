/*
 * Inherits ForumScreenActivity's extras listing unchanged; adds no behaviour.
 */
package com.wellaren.activity.forum;

public final class ForumMessageActivity extends ForumScreenActivity {
}

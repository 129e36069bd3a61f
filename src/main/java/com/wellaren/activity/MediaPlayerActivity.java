/*
 * Shows the title of the media player's current queue entry in a single TextView. The title is
 * read once at creation, so it does not follow later track changes, and it is empty once the queue
 * has been played through.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;

/**
 * Shows what the media player plays.
 */
public final class MediaPlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(((ApplicationContext) getApplicationContext()).mediaPlayer.getTitle());
        setContentView(title);
    }
}

/*
 * Plays a list of URL and title pairs in order, through one MediaPlayer at a time. startPlayback
 * builds a player for the entry at position and prepares it asynchronously, onPrepared starts it,
 * and onCompletion advances position and builds the next player until the list is used up. The
 * manager listens to every player it creates, so position is shared state that only completion
 * moves.
 */
package com.wellaren.manager;

import android.media.MediaPlayer;

import com.wellaren.helper.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A queue of audio URLs played one after another.
 */
public final class MediaPlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /** Each entry holds a URL and its title. */
    private final List<String[]> queue = new ArrayList<String[]>();
    private int position;
    private MediaPlayer player;

    public void addToQueue(String url, String title) {
        queue.add(new String[]{url, title});
    }

    /**
     * Plays the queue's current entry from its start; with resume, a paused player goes on.
     */
    public void startPlayback(boolean resume) throws IOException {
        // Resuming works only when a player exists; otherwise, or without resume, the current
        // entry restarts from its beginning.
        if (resume && player != null) {
            player.start();
            return;
        }
        // Releases the previous player so that only one player holds media resources at a time.
        if (player != null)
            player.release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        // Throws IndexOutOfBoundsException when position is past the end, as it is after the whole
        // queue has played.
        player.setDataSource(queue.get(position)[0]);
        player.prepareAsync();
    }

    /** The title of the current entry, or null when the queue has been played. */
    public String getTitle() {
        return position < queue.size() ? queue.get(position)[1] : null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        position++;
        try {
            if (position < queue.size())
                startPlayback(false);
        } catch (IOException ex) {
            ErrorLogger.log(ex);
        }
    }
}

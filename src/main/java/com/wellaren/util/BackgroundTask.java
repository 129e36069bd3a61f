/*
 * Splits one unit of work across two threads and tracks its progress in status. execute sets
 * RUNNING and calls onPreExecute on the caller's thread, queues doInBackground on a shared worker,
 * then posts onPostExecute and the switch to FINISHED back to the main looper.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread and delivers its result to onPostExecute on the main
 * thread. Tasks run one after another, in the order they were started.
 */
public abstract class BackgroundTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Every task shares this single worker, so a slow doInBackground delays every task started
     * after it.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Volatile because it is written on the caller's thread and on the main thread, and may be
     * read from others.
     */
    public volatile Status status = Status.PENDING;

    public final void execute(Void... params) {
        status = Status.RUNNING;
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        // Set only after onPostExecute returns, so status stays RUNNING while the
                        // result waits in the main queue.
                        status = Status.FINISHED;
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}

/*
 * Manual run wrapped in a test: it serves the default forum data on fixed port 8377, opens the
 * main screen, optionally clicks a navigation entry, lets background work settle, renders the
 * window to a PNG and prints the visible texts. Unlike TestSupport.startForum it does not repoint
 * module 3, so the app uses whatever URL it already holds. The server is stopped in finally even
 * when rendering fails.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.tweakers.rss.feeds.R;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host, Robolectric, with the forum stand-in, as the README says: writes
 * target/screen.png of the first screen (or of the navigation entry named by -Dopen) and prints
 * the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        HttpServer forum = ForumServer.start(8377, TestSupport.FORUM_DATA);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewGroup navigation = main.findViewById(R.id.navigation);
            for (int i = 0; i < navigation.getChildCount(); i++) {
                // With no open property, getProperty returns null and equals never matches, so
                // nothing is clicked; every entry whose text matches is clicked.
                if (((TextView) navigation.getChildAt(i)).getText().toString().equals(System.getProperty("open")))
                    navigation.getChildAt(i).performClick();
            }
            // One hundred rounds of 50 ms looper time plus 20 ms real sleep, at least two seconds
            // in all, let background loads post their results before the capture.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
            View screen = main.getWindow().getDecorView();
            // NATIVE graphics mode makes draw produce real pixels at the decor view's laid-out
            // size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            print(screen);
        } finally {
            forum.stop(0);
        }
    }

    /**
     * Walks the view tree depth first, skipping hidden views together with their children, and
     * prints every non-empty TextView text.
     */
    private static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}

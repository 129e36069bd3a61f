// Stand-in for the controller of the outside image library: loads its Uri, a res: resource id or an
// http(s) image fetched off the main thread, into the view it is set on.
package com.facebook.drawee.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.wellaren.helper.ErrorLogger;

import java.io.InputStream;
import java.net.URL;

public final class d extends com.facebook.drawee.c.b_2 {
    public d a(Uri uri) {
        this.uri = uri;
        return this;
    }

    /** The old controller is not reused: each load starts anew. */
    public d a(d oldController) {
        return this;
    }

    public d c() {
        return this;
    }

    public void load(final ImageView view) {
        if ("res".equals(uri.getScheme())) {
            view.setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }).start();
    }
}

/*
 * Turns a picked Uri into a local file path by trying three sources in turn and returning the
 * first that works: a file Uri's path, the MediaStore data column, or a fresh copy in the cache
 * folder. A failed copy is rethrown unchecked, so callers handle no checked exception.
 */
package com.wellaren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public final class UriUtils {
    /**
     * The file path of a picked Uri: a file Uri's own path, a content Uri's data column, or else
     * a copy of its content in the cache folder.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // A null cursor, an empty result and a null column all fall through to the copy.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
                return cursor.getString(0);
        } catch (IllegalArgumentException ex) {
            // The provider has no data column: the content is copied below.
        }
        // The name comes from the Uri's last segment, so a later pick ending in the same segment
        // writes to this same file and replaces its content.
        File file = new File(context.getCacheDir(), "upload_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return file.getPath();
    }
}

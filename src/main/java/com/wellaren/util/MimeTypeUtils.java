/*
 * Maps a URL to a MIME type in two MimeTypeMap steps: take the file extension, then look it up
 * lower-cased, so PHOTO.JPG and photo.jpg give the same answer.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

public final class MimeTypeUtils {
    /**
     * The MIME type of the URL's file extension, or null when it has none or an unknown one.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty())
            return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}

/*
 * Works out where a download goes. guessFileName derives a name from the URL, the
 * Content-Disposition header and the MIME type, and getDownloadUri joins that name with the public
 * Downloads folder as a file URI.
 */
package com.wellaren.manager;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Names and places downloads in the device's download folder.
 */
public final class FileManager {
    private File getDownloadFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public void createDownloadFolder() {
        // mkdirs returns false when the folder already exists, and that result is ignored.
        getDownloadFolder().mkdirs();
    }

    public String getDownloadFileName(String contentDisposition, String url, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDownloadUri(String fileName) {
        return Uri.fromFile(new File(getDownloadFolder(), fileName));
    }
}

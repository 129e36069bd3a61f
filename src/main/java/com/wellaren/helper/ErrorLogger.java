/*
 * Writes an exception with its stack trace to the error log.
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorLogger {
    public static void log(Exception ex) {
        Log.e("WellaRen", ex.toString(), ex);
    }
}

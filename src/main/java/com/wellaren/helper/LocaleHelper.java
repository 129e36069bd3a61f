/*
 * Builds an Accept-Language header value from the device's first locale.
 */
package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LocaleHelper {
    /**
     * The device locale as an Accept-Language value, its language alone as the second choice:
     * "de-AT,de;q=0.8".
     */
    public static String getAcceptLanguage(Context context) {
        // Configuration.getLocales needs API level 24 or later.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage();
        // A locale without a country yields the bare language, such as "fr".
        if (locale.getCountry().isEmpty())
            return language;
        return language + "-" + locale.getCountry() + "," + language + ";q=0.8";
    }
}

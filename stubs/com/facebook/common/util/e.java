// Stand-in for the Uri helper of the outside image library: a resource id as a res: Uri.
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    public static Uri a(int resId) {
        return Uri.parse("res:///" + resId);
    }
}

// Stand-in for the controller builder base of the outside image library: the Uri to load and a plain flag.
package com.facebook.drawee.c;

import android.net.Uri;

public abstract class b_2 {
    public boolean d_3;
    protected Uri uri;
}

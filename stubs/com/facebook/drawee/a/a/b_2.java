// Stand-in for the entry point of the outside image library: hands out a new controller builder.
package com.facebook.drawee.a.a;

public final class b_2 {
    public static d a() {
        return new d();
    }
}

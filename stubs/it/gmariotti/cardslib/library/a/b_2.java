// Stand-in for the card of the outside card library, which is not served under this name: a card knows its context.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    public final Context m() {
        return context;
    }
}

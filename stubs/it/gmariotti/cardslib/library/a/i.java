// Stand-in for the card header of the outside card library: a title and the layout that a card view inflates for it.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public final int innerLayout;
    protected String A;

    public i(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public final void a(String title) {
        A = title;
    }

    /** Fills the inflated header view. */
    public void a(View view) {
    }
}

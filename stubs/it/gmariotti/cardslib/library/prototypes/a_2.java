// Stand-in for the card-with-list of the outside card library: a header and a list of item rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i header;
    public List<c> items;
    public boolean useProgressBar;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the header, the card and its items. */
    public final void A() {
        header = a();
        b();
        items = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    /** The layout of one item row. */
    public abstract int d();

    /** Fills one item row. */
    public abstract View a(c item, View view);

    protected final void a(boolean useProgressBar) {
        this.useProgressBar = useProgressBar;
    }

    public interface c {
    }

    public interface d {
        void a(c item);
    }

    public static class a_3 implements c {
        public d listener;

        public a_3(b_2 card) {
        }

        public final void a(d listener) {
            this.listener = listener;
        }
    }
}

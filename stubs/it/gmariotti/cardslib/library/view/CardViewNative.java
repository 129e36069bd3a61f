// Stand-in for the card view of the outside card library: renders a card's header and one row per item,
// and passes a row tap to that item's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final a_2 getCard() {
        return card;
    }

    public final void setCard(a_2 card) {
        a(card);
    }

    /** Replaces the shown card with this one. */
    public final void a(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.header.innerLayout, this, false);
        card.header.a(header);
        addView(header);
        for (final a_2.c item : card.items) {
            View row = card.a(item, inflater.inflate(card.d(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item instanceof a_2.a_3 && ((a_2.a_3) item).listener != null)
                        ((a_2.a_3) item).listener.a(item);
                }
            });
            addView(row);
        }
    }
}

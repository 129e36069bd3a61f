// Stand-in for the image view of the outside image library: shows what its controller loads.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.d;

public class SimpleDraweeView extends ImageView {
    private d controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final d getController() {
        return controller;
    }

    public final void setController(d controller) {
        this.controller = controller;
        // A null controller throws here, whereas the library's view accepts null and clears its
        // image.
        controller.load(this);
    }
}

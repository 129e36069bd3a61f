// Stand-in for the ad service, which is not rebuilt here: it shows a plain placeholder where the ad goes.
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Fills a given container with a grey "Ad" label for the activity it was built with.
 */
public final class AdHelper {
    private final Activity activity;

    public AdHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The container is emptied first, so repeated calls leave a single label; the height of 120 is
     * in pixels, not density-independent units.
     */
    public void showAd(ViewGroup container) {
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.LTGRAY);
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
    }
}

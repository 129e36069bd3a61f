// Stand-in for the analytics service, which is not rebuilt here: it logs and keeps the tracked events.
package com.wellaren.helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records event names in call order, both to the info log and to a public list.
 */
public final class Tracker {
    /**
     * Keeps every tracked name, duplicates included.
     */
    public final List<String> events = new ArrayList<String>();

    public void track(String name) {
        Log.i("Tracker", name);
        events.add(name);
    }
}

/*
 * Plain stand-in for Google Analytics (com.google.android.gms.analytics), not the real library.
 * The tracker sends nothing; it only records the hits it is given so tests can read them.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records every hit passed to send, in order. getHits returns them.
 */
public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<>();

    /**
     * Public here; the library's trackers come from GoogleAnalytics.newTracker.
     */
    public Tracker() {
    }

    /**
     * Record one hit (for example a map built by HitBuilders.EventBuilder).
     */
    public synchronized void send(Map<String, String> params) {
        hits.add(Collections.unmodifiableMap(new HashMap<>(params)));
    }

    /**
     * The hits sent so far, oldest first (a snapshot).
     */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}

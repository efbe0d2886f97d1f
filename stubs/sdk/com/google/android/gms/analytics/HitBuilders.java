/*
 * Plain stand-in for Google Analytics (com.google.android.gms.analytics), not the real library.
 * It only builds the hit maps the app sends; nothing is reported anywhere.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for analytics hits. A built hit is a map of measurement parameters, as in the real
 * library: "&t" is the hit type, "&ec" the category, "&ea" the action and "&el" the label.
 */
public class HitBuilders {

    /**
     * Builds an event hit ("&t" = "event").
     */
    public static class EventBuilder {
        /**
         * Unlike the library's builder, which extends HitBuilder, there is no set, setValue or
         * custom-dimension support.
         */
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        /**
         * A copy of the parameters set so far; later changes to the builder do not affect it.
         */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}

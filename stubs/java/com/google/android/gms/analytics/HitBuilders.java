// Stand-in for Google Analytics' hit builders (a service that can't be reached here).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The plain keys such as "category" and "type" stand where Google Analytics uses "&ec" and "&t".
 */
public class HitBuilders {

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            hit.put("type", "event");
            return new HashMap<>(hit);
        }
    }
}

// Stands in for the analytics SDK's LogBuilders: builders of the key/value logs SamsungAnalytics.sendLog takes.
package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.Map;

public class LogBuilders {
    public static class ScreenViewBuilder {
        private final Map<String, String> log = new HashMap<>();

        public ScreenViewBuilder() {
            log.put("type", "screen");
        }

        public ScreenViewBuilder setScreenView(String screen) {
            log.put("screen", screen);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(log);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> log = new HashMap<>();

        public EventBuilder() {
            log.put("type", "event");
        }

        public EventBuilder setScreenView(String screen) {
            log.put("screen", screen);
            return this;
        }

        public EventBuilder setEventName(String name) {
            log.put("event", name);
            return this;
        }

        public EventBuilder setEventValue(long value) {
            log.put("value", String.valueOf(value));
            return this;
        }

        public EventBuilder setDimension(Map<String, String> dimension) {
            log.put("dimension", String.valueOf(dimension));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(log);
        }
    }
}

package com.talletia.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's analytics service (not rebuilt here): it records what it receives.
 */
public final class AnalyticsService {
    /** One received event: its package (or null), name and parameters. */
    public static final class Event {
        public final String pkg;
        public final String name;
        public final Bundle params;

        Event(String pkg, String name, Bundle params) {
            this.pkg = pkg;
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return pkg + "/" + name + " " + params;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<>();

    private AnalyticsService() {
    }

    public static synchronized void record(String pkg, String name, Bundle params) {
        EVENTS.add(new Event(pkg, name, params));
    }

    public static synchronized List<Event> events() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized void clear() {
        EVENTS.clear();
    }
}

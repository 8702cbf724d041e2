package com.norrito.auto.logging;

import java.util.ArrayList;
import java.util.List;

/** Records the app's stats event ids, in order. */
public class StatsTracker {
    public static final List<Integer> events = new ArrayList<>();

    public static void record(int eventId) {
        Logger.d("StatsTracker", "event " + eventId);
        events.add(eventId);
    }
}

package com.norrito.auto.logging;

import com.dorlera.cashfreesdk.constants.SdkConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the payment SDK's analytics events of one screen, in order.
 */
public class EventLogger {
    public final List<SdkConstants.AnalyticsEvent> events = new ArrayList<>();

    public void log(SdkConstants.AnalyticsEvent event) {
        Logger.d("EventLogger", event.name());
        events.add(event);
    }

    /** Logs the event named like the status, in any case; a status without one logs nothing. */
    public void log(String txStatus) {
        for (SdkConstants.AnalyticsEvent event : SdkConstants.AnalyticsEvent.values()) {
            if (event.name().equalsIgnoreCase(txStatus)) {
                log(event);
            }
        }
    }
}

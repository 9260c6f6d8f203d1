/*
 * Public static entry point that forwards events to the shared Tracker.
 */
package ru.pelraro.mrgservice.tracker;

public final class MRGSTracker {
    private MRGSTracker() {}

    public static void trackEvent(MRGSTrackerEvent event) {
        Tracker.getInstance().trackEvent(event);
    }
}

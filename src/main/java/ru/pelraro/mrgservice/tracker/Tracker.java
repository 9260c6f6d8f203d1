/*
 * Buffers tracker events per normalized endpoint and sends them in size-limited batches.
 * trackEvent validates an event, has EventEnrichment fill it, drops it if it is too large, and
 * appends it to its endpoint's list under the events monitor. Each append checks the count and
 * time thresholds. When either is met, flush copies and clears every non-empty list and splits
 * each copy into byte-limited chunks for the transfer API.
 */
package ru.pelraro.mrgservice.tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.TransferManager;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public final class Tracker {
    protected final static String TAG = "MRGSTracker";
    /**
     * The interval is the number of seconds in one minute (60), compared against MRGS.timeUnix()
     * values.
     */
    private final static int MAX_TIME_TO_SENDING = (int)TimeUnit.MINUTES.toSeconds(1L);
    private final static int MAX_SIZE_TO_SENDING = 20;
    /**
     * This cap rejects a single oversized event and also bounds each batch sent to an endpoint.
     */
    private final static int MAX_EVENTS_BODY_BYTES_SIZE = 131070;
    private final Map<String, List<MRGSTrackerEvent>> events = new HashMap<>();
    /**
     * Starts at 0, so a time check flushes once timeUnix() reaches 60. It stays 0 while flush
     * keeps returning early before initialization.
     */
    private long lastSentTime = 0;
    private volatile static Tracker instance;

    Tracker() {
    }

    /**
     * Rejects an event whose UTF-8 JSON size exceeds 131070 bytes, or whose size cannot be
     * computed; an event of exactly that size passes.
     */
    private boolean canSendEvent(MRGSTrackerEvent event) {
        try {
            int eventSize = TrackerUtils.getEventSize(event);
            if (eventSize > MAX_EVENTS_BODY_BYTES_SIZE) {
                MRGSLog.vp(Tracker.TAG + " trackEvent, couldn't send event, case event size over 128kb");
                MRGSLog.vp(Tracker.TAG + " trackEvent, didn't send event: " + event.toJson());
                return false;
            }
        } catch (Throwable t) {
            MRGSLog.vp(Tracker.TAG + " trackEvent, couldn't send event, cause: " + t);
            return false;
        }
        return true;
    }

    private void flushIfNeed(List<MRGSTrackerEvent> eventList) {
        synchronized (events) {
            // The no-argument overload passes null, so only the time condition can trigger a
            // flush.
            final int sizeEventList = (eventList != null) ? eventList.size() : 0;
            // With 20 events in this endpoint's list, flush sends every endpoint's buffer, not
            // just this one.
            if (sizeEventList >= MAX_SIZE_TO_SENDING || MRGS.timeUnix() >= lastSentTime + MAX_TIME_TO_SENDING) {
                flush();
            }
        }
    }

    public static Tracker getInstance() {
        // Double-checked locking on the volatile field lets concurrent first calls share one
        // instance.
        Tracker localInstance = instance;
        if (localInstance == null) {
            synchronized (Tracker.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Tracker();
                }
            }
        }
        return localInstance;
    }

    private void sendSafety(String endpoint, List<MRGSTrackerEvent> eventList) {
        List<List<MRGSTrackerEvent>> eventsBody = separateEventsByBytes(eventList, MAX_EVENTS_BODY_BYTES_SIZE);
        for (List<MRGSTrackerEvent> element : eventsBody) {
            TransferManager.serviceApi().events(endpoint, element);
        }
    }

    public void flush() {
        // Before initialization nothing is sent and lastSentTime is left unchanged, so events keep
        // accumulating.
        if (!MRGService.isInitialized()) {
            return;
        }

        synchronized (events) {
            // Updated even when there is nothing to send, which restarts the interval.
            lastSentTime = MRGS.timeUnix();
            if (events.values().isEmpty()) {
                return;
            }

            for (Map.Entry<String, List<MRGSTrackerEvent>> elem : events.entrySet()) {
                List<MRGSTrackerEvent> value = elem.getValue();
                if (!value.isEmpty()) {
                    // A copy is sent so that clearing the live list cannot empty the batch; the
                    // list stays in the map for reuse.
                    sendSafety(elem.getKey(), new ArrayList<>(value));
                    value.clear();
                }
            }
        }
    }

    /**
     * Flush {@code events} if the time limit (MAX_TIME_TO_SENDING) since the last sending has passed.
     */
    public void flushIfNeed() {
        flushIfNeed(null);
    }

    List<List<MRGSTrackerEvent>> separateEventsByBytes(List<MRGSTrackerEvent> eventsList, int byteLimit) {
        List<List<MRGSTrackerEvent>> eventListContainer = new ArrayList<>();
        List<MRGSTrackerEvent> currentBody = new ArrayList<>();
        eventListContainer.add(currentBody);
        int currentSize = 0;
        for (MRGSTrackerEvent elem : eventsList) {
            try {
                int elemSize = TrackerUtils.getEventSize(elem);
                // Sums event bytes plus the count of events already in the chunk. With limit 100
                // and sizes 40, 40, 30: 0+40 and 1+80 fit, 2+110 does not, so 30 starts a new
                // chunk.
                if (currentBody.size() + (currentSize += elemSize) > byteLimit) {
                    currentBody = new ArrayList<>();
                    eventListContainer.add(currentBody);
                    currentSize = elemSize;
                }
                currentBody.add(elem);
            } catch (Throwable t) {
                MRGSLog.vp(Tracker.TAG + " sendSafety, separate event by limit exception: " + t);
            }
        }
        return eventListContainer;
    }

    public void trackEvent(MRGSTrackerEvent event) {
        MRGSLog.vp(Tracker.TAG + " trackEvent: " + event);
        if (event == null) {
            MRGSLog.vp(Tracker.TAG + " trackEvent, failed: event cannot be null");
            return;
        }
        if (MRGSStringUtils.isEmpty(event.endpoint)) {
            MRGSLog.vp(Tracker.TAG + " trackEvent, failed: event's endpoint cannot be null or empty");
            return;
        }

        // enrich the event with common parameters and add it to the buffer
        EventEnrichment.enrich(event, new Consumer<MRGSTrackerEvent>() {
            @Override
            public void accept(MRGSTrackerEvent event) {
                if (!canSendEvent(event)) {
                    return;
                }

                synchronized (events) {
                    // Normalizing puts "a", "/a" and "a/" into the same "/a/" bucket.
                    String endpoint = TrackerUtils.fixEndpoint(event.endpoint);
                    List<MRGSTrackerEvent> eventList = events.get(endpoint);
                    if (eventList == null) {
                        eventList = new ArrayList<>();
                        events.put(endpoint, eventList);
                    }
                    eventList.add(event);

                    // Runs while already holding the events monitor; Java monitors are reentrant,
                    // so flush can lock it again.
                    flushIfNeed(eventList);
                }
            }
        });
    }
}

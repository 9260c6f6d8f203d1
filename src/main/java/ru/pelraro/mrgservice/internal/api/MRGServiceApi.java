/*
 * Declares three backend calls: config, a batch of tracker events for an endpoint, and a batch of
 * metrics; none returns a result.
 */
package ru.pelraro.mrgservice.internal.api;

import java.util.List;

import ru.pelraro.mrgservice.metrics.MetricEvent;
import ru.pelraro.mrgservice.tracker.MRGSTrackerEvent;

/**
 * Queues the backend's requests with TransferManager.
 */
public interface MRGServiceApi {
    void config();

    void events(String endpoint, List<MRGSTrackerEvent> events);

    void metrics(List<MetricEvent> metrics);
}

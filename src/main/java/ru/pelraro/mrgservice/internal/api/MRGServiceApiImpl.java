/*
 * Builds the service's outgoing requests for config, tracker events and metrics and hands them to
 * TransferManager rather than sending them directly. Event and metric lists are turned into a JSON
 * array. Items that fail to serialize are logged and dropped, and an empty array means nothing is
 * queued.
 */
package ru.pelraro.mrgservice.internal.api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.TransferManager;
import ru.pelraro.mrgservice.metrics.MetricEvent;
import ru.pelraro.mrgservice.tracker.MRGSTrackerEvent;

public class MRGServiceApiImpl implements MRGServiceApi {
    final String appId;
    final MRGSHost host;

    public MRGServiceApiImpl(String appId, MRGSHost host) {
        this.appId = appId;
        this.host = host;
    }

    public void config() {
        final HttpRequest request = new HttpRequest.Builder()
                .url(host.getConfig(appId))
                .post()
                .build();
        // The config request is a POST with no body, queued through addRequestToBuffer and not
        // marked persistent.
        TransferManager.addRequestToBuffer(request);
    }

    public void events(String endpoint, List<MRGSTrackerEvent> events) {
        final JSONArray jevents = new JSONArray();
        for (MRGSTrackerEvent event : events) {
            try {
                // A failing event is skipped while the rest are still sent. For example, three
                // events with one failure produce a two-element array.
                jevents.put(event.toJson());
            } catch (JSONException e) {
                MRGSLog.error("MRGServiceApi#cusomLogs, exception: " + e);
            }
        }
        if (jevents.length() > 0) {
            // Events go with an APPLICATION_FORM content type whose body is the JSON array text,
            // while metrics use APPLICATION_JSON. Both are marked persistent and placed at the
            // front of the queue with addRequestFirst.
            final HttpRequest request = new HttpRequest.Builder()
            .url(host.makeEndpoint(appId, endpoint))
            .post(HttpRequest.Body.create(MediaType.APPLICATION_FORM, jevents.toString()))
            .persistent(true)
            .build();
            TransferManager.addRequestFirst(request);
        } else {
            MRGSLog.error("MRGServiceApi#customLogs, wasn't sent, because events size is 0: ");
        }
    }

    public void metrics(List<MetricEvent> metrics) {
        final JSONArray jevents = new JSONArray();
        for (MetricEvent event : metrics) {
            try {
                jevents.put(event.toJson());
            } catch (JSONException e) {
                MRGSLog.error("MRGServiceApi#metrics, exception: " + e);
            }
        }
        if (jevents.length() > 0) {
            final HttpRequest request = new HttpRequest.Builder()
            .url(host.getMetrics(appId))
            .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, jevents.toString()))
            .persistent(true)
            .build();
            TransferManager.addRequestFirst(request);
        } else {
            MRGSLog.error("MRGServiceApi#metrics, wasn't sent, because events size is 0: ");
        }

    }

}

/*
 * Collects metric events, stores them and sends them in batches. addEvent enriches each event on
 * one background thread and saves it. flushIfNeed then sends everything stored once five events
 * have built up or five minutes have passed since the last send. A lazily created singleton owns
 * the storage.
 */
package ru.pelraro.mrgservice.metrics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.TransferManager;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public class MetricsCenter {
    private static final int MAX_SIZE_TO_SENDING = 5;
    /**
     * 300 seconds, compared directly with MRGS.timeUnix values.
     */
    private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(5);
    private static volatile MetricsCenter instance;

    private final MetricEventStorage storage;
    /**
     * Starts at 0, so the first check passes the time condition and sends at once.
     */
    private volatile long lastSentTime = 0;
    private final Executor executor = Executors.newSingleThreadExecutor();

    MetricsCenter(Context context) {
        storage = new MetricEventStorage(context);
    }

    public static MetricsCenter getInstance() {
        MetricsCenter result = instance;
        if (result == null) {
            synchronized (MetricsCenter.class) {
                result = instance;
                if (result == null) {
                    Context context = MRGService.getAppContext();
                    instance = result = new MetricsCenter(context);
                }
            }
        }
        return result;
    }

    public void addEvent(final MetricEvent event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MetricEventEnrichment.enrich(event, new Consumer<MetricEvent>() {
                    @Override
                    public void accept(MetricEvent value) {
                        storage.addEvent(value);
                        flushIfNeed();
                    }
                });
            }
        });
    }

    public void flush() {
        // Before the service is initialized, events stay in storage and lastSentTime is left
        // unchanged, so the next check tries again.
        if (!MRGService.isInitialized()) {
            return;
        }

        // The timestamp is reset even when nothing is stored, which restarts the five-minute
        // window.
        lastSentTime = MRGS.timeUnix();
        List<MetricEvent> events = storage.readAndClear();
        if (events.size() > 0) {
            TransferManager.serviceApi().metrics(events);
        }
    }

    public synchronized void flushIfNeed() {
        // For example, with lastSentTime 1000 and two events stored, a check at 1200 waits and a
        // check at 1300 sends.
        if (storage.getCount() >= MAX_SIZE_TO_SENDING || MRGS.timeUnix() >= lastSentTime + MAX_TIME_TO_SENDING) {
            flush();
        }
    }
}

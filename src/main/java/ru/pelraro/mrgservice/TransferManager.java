/*
 * Queues HTTP requests in a static buffer and sends them from one low-priority background thread
 * that run starts once. Each pass of that thread flushes metrics and tracker, then drains the
 * buffer front to back. Every request runs synchronously; the body of a 200 response goes to the
 * delegate's uploadFinished and any other outcome to uploadFailed. Between passes the thread waits
 * up to five seconds, or less when an add signals it through the shared lock and condition.
 * onPause saves the buffer and lets sending go on briefly; run must come before onPause, which
 * uses objects built by init.
 */
package ru.pelraro.mrgservice;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.mrgservice.internal.api.HttpRequest;
import ru.pelraro.mrgservice.internal.api.HttpResponse;
import ru.pelraro.mrgservice.internal.api.MRGServiceApi;
import ru.pelraro.mrgservice.internal.api.MRGServiceApiImpl;
import ru.pelraro.mrgservice.internal.api.RequestStorage;
import ru.pelraro.mrgservice.internal.api.RestClient;
import ru.pelraro.mrgservice.internal.api.RetryRequestInterceptor;
import ru.pelraro.mrgservice.internal.auth.AuthCenterImpl;
import ru.pelraro.mrgservice.internal.auth.AuthHeaderProvider;
import ru.pelraro.mrgservice.metrics.MetricsCenter;
import ru.pelraro.mrgservice.tracker.Tracker;
import ru.pelraro.mrgservice.utils.TransferUtils;

public final class TransferManager {

    /**
     * Both timeouts are in seconds, applied to the client built in init.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 30;
    private static final int DEFAULT_READ_TIMEOUT = 30;

    /**
     * Longest wait between two send passes when no request signals the thread.
     */
    private static final int SEND_INTERVAL_S = 5;
    /**
     * After onPause, passes keep sending only while fewer than this many timeUnix units have
     * passed since the pause.
     */
    private static final int BACKGROUND_SENDING_TIME_S = 15;

    /**
     * Shared by callers, the sender thread and the background save; every access synchronizes on
     * the list itself.
     */
    private static final List<HttpRequest> _sendingBuffer = new ArrayList<>();
    private static final RequestStorage storage = new RequestStorage();

    private static Thread thread;
    /**
     * Volatile because lifecycle callers write it while the sender thread reads it.
     */
    private static volatile boolean _isPause;
    private static long _pauseStartTimestamp;

    /**
     * Created in run; until then sendNow finds it null and signals nothing, and queued requests
     * wait for the thread to start.
     */
    private static ReentrantLock lock;
    private static Condition sendNowCondition;
    private static MRGSTransferManager.MRGSTransferManagerDelegate _delegate;

    private static RestClient client;
    private static MetricsCenter metrics;
    private static Tracker tracker;
    private static MRGServiceApi serviceApi;

    /**
     * Puts the request at the head, so it follows whatever request is executing and precedes
     * everything queued.
     */
    public static void addRequestFirst(final HttpRequest request) {
        synchronized (_sendingBuffer) {
            _sendingBuffer.add(0, request);
            MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
        }
        sendNow();
    }

    public static void addRequestToBuffer(final HttpRequest request) {
        synchronized (_sendingBuffer) {
            _sendingBuffer.add(request);
            MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
        }
        sendNow();
    }

    /**
     * A null or empty body is reported as a failure with no request data, even after a 200
     * response.
     */
    private static void handleLoadData(final String loadData, final MRGSMap params) {
        if (loadData == null || loadData.length() == 0) {
            _delegate.uploadFailed(null, "Load Data is null", params);
        } else {
            _delegate.uploadFinished(loadData, params);
        }
    }

    /**
     * Runs on every call to run, replacing the client and the API objects even when the thread
     * already exists.
     */
    private static void init() {
        final MRGSApplication application = MRGSApplication.instance();
        final String appId = application.getAppId();
        final String appSecret = application.getAppSecret();
        final MRGSHost host = MRGService.getMRGSHost();

        final AuthCenterImpl authCenter = new AuthCenterImpl(appId, appSecret, host);

        client = new RestClient.Builder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(new RetryRequestInterceptor())
                .addInterceptor(new AuthHeaderProvider(authCenter))
                .build();

        serviceApi = new MRGServiceApiImpl(appId, host);
        metrics = MetricsCenter.getInstance();
        tracker = Tracker.getInstance();
    }

    /**
     * Needs a prior run, since metrics and tracker are only set in init.
     */
    static void onPause() {
        _isPause = true;
        _pauseStartTimestamp = MRGS.timeUnix();

        metrics.flush();
        tracker.flush();

        saveSendingBuffer();
    }

    /**
     * Clearing the flag makes tryToSendData send on every pass again, without the pause window.
     */
    static void onResume() {
        _isPause = false;
        _pauseStartTimestamp = 0;
    }

    /**
     * Stored requests go to the front, ahead of any queued before the thread started.
     */
    static void openSendingBuffer() {
        synchronized (_sendingBuffer) {
            _sendingBuffer.addAll(0, storage.read());
        }
    }

    /**
     * An IOException is reported with code -1; a status other than 200 is reported with that
     * status, e.g. a 500 reaches failed with 500.
     */
    private static void requestRestClient(final HttpRequest request, final SendCallback callback) {
        final HttpResponse response;
        try {
            response = client.newCall(request).execute();
        } catch (final IOException e) {
            callback.failed(request, -1, new MRGSTransferManager.MRGSTransferException("IOException url = " + request.url() + " message = " + e.getMessage()));
            return;
        }

        final int responseCode = response.code();
        final String responseData = response.body();
        final boolean isResponseValid = responseCode == 200;
        if (isResponseValid) {
            callback.succeeded(request, responseData);
        } else {
            MRGSLog.vp("request url = " + request.url());
            MRGSLog.vp("responseCode = " + responseCode);
            MRGSLog.vp("response = " + responseData);
            callback.failed(request, responseCode, new MRGSTransferManager.MRGSTransferException("ResponseCode = " + responseCode + " url = " + request.url() + " response = " + response));
        }
    }

    /**
     * Synchronized so that two concurrent calls cannot both see thread as null and start two
     * loops.
     */
    static synchronized void run(MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        _delegate = delegate;

        init();

        if (thread == null) {
            final Runnable loop = new Runnable() {
                public void run() {
                    // Runs once on the sender thread, before the first pass.
                    openSendingBuffer();

                    while (true) {
                        lock.lock();
                        try {
                            metrics.flushIfNeed();
                            tracker.flushIfNeed();

                            tryToSendData();
                            // Releases the lock while waiting, so sendNow can take it and signal;
                            // returns on signal or after the interval.
                            sendNowCondition.await(SEND_INTERVAL_S, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // On interrupt the thread sends at once, skipping the pause-window
                            // check, and then keeps looping.
                            TransferManager.sendData();
                        } finally {
                            lock.unlock();
                        }
                    }
                }
            };

            thread = new Thread(loop, "MRGSTransferManagerThreadV2");
            // Lock and condition exist before start, so the loop never locks a null lock.
            lock = new ReentrantLock();
            sendNowCondition = lock.newCondition();
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();

            if (MRGService.instance()._isCrashReports) {
                MRGSCrashReports.subscribe(thread);
            }
        }
    }

    /**
     * Writes happen on another thread while holding the buffer monitor; any error is only logged
     * and the buffer stays in memory.
     */
    private static void saveSendingBuffer() {
        if (MRGService.isInitialized()) {
            MRGSThreadUtil.invokeInBackground(new Runnable() {
                public void run() {
                   try {
                       synchronized (_sendingBuffer) {
                           storage.write(_sendingBuffer);
                       }
                   } catch(final Throwable e){
                       Log.e(MRGSLog.LOG_TAG, e.getMessage(), e);
                    }
                }
            });
        }
    }

    private static void sendData() {
        MRGSApplication.instance().dateChange();

        final boolean isBufferEmpty;
        synchronized (_sendingBuffer) {
            isBufferEmpty = _sendingBuffer.isEmpty();
        }
        if (!isBufferEmpty) {
            // Without reachability the buffer is left as it is for a later pass.
            if (MRGSDevice.instance().getReachability() > 0) {
                final List<HttpRequest> failedRequests = new ArrayList<>();
                final SendCallback callback = new SendCallback() {
                    @Override
                    public void succeeded(final HttpRequest requestObject, final String loadData) {
                        final MRGSMap mrgsRequestObject = TransferUtils.toMRGSMap(requestObject);
                        final MRGSMap sendingParams = (MRGSMap)mrgsRequestObject.get("params");
                        handleLoadData(loadData, sendingParams);
                    }

                    @Override
                    public void failed(final HttpRequest request, final int code, final Exception exception) {
                        MRGSLog.vp("exception = " + exception.getLocalizedMessage());

                        // persistent requests are requeued unless the server rejected them outright
                        if (request.persistent() && code != 400 && code != 404) {
                            // Requeued at the tail once the draining loop below has ended, so it
                            // is sent again on the next pass.
                            failedRequests.add(request);
                        }

                        final MRGSMap requestObject = TransferUtils.toMRGSMap(request);
                        final String info = exception.getMessage();
                        final MRGSMap sendingParams = (MRGSMap)requestObject.get("params");
                        _delegate.uploadFailed(requestObject, info, sendingParams);
                    }
                };

                HttpRequest requestObject;
                // Takes the head and removes it under the monitor, so requests added during the
                // pass are also sent in it.
                synchronized (_sendingBuffer) {
                    if (_sendingBuffer.size() > 0) {
                        requestObject = _sendingBuffer.get(0);
                    } else {
                        requestObject = null;
                    }
                    if (requestObject != null) {
                        _sendingBuffer.remove(requestObject);
                    }
                }
                while (requestObject != null) {
                    requestRestClient(requestObject, callback);
                    synchronized (_sendingBuffer) {
                        if (_sendingBuffer.size() > 0) {
                            requestObject = _sendingBuffer.get(0);
                        } else {
                            requestObject = null;
                        }
                        if (requestObject != null) {
                            _sendingBuffer.remove(requestObject);
                        }
                    }
                }
                // Failed requests return only after the drain ends; requeuing them inside the loop
                // would let one failing request repeat forever within a pass.
                synchronized (_sendingBuffer) {
                    _sendingBuffer.addAll(failedRequests);
                }
            } else {
                MRGSLog.function();
                MRGSLog.vp("can`t send, no internet connection");
            }
        }

        // While paused, the stored copy is rewritten after each pass so it matches what is left in
        // the buffer.
        if (_isPause) {
            saveSendingBuffer();
        }
    }

    /**
     * The signal comes from a background thread, because the loop holds the lock for a whole pass
     * and lock() here would block until the loop waits again.
     */
    private static void sendNow() {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                if (lock != null && sendNowCondition != null) {
                    lock.lock();
                    sendNowCondition.signal();
                    lock.unlock();
                }
            }
        });
    }

    public static MRGServiceApi serviceApi() {
        return serviceApi;
    }

    private static void tryToSendData() {
        if (!_isPause) {
            sendData();
        } else {
            // Example: paused at 1000, a pass at 1010 still sends (10 < 15), while one at 1020
            // skips sending.
            final long now = MRGS.timeUnix();
            final long secondsSincePause = now - _pauseStartTimestamp;
            if (secondsSincePause < BACKGROUND_SENDING_TIME_S) {
                sendData();
            }
        }
    }

    /**
     * Called once per executed request, from the sender thread, with code -1 for I/O failures.
     */
    interface SendCallback {
        void succeeded(HttpRequest requestObject, String loadData);
        void failed(HttpRequest request, final int code, Exception exception);
    }
}

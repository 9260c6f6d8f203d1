/*
 * Fetches the Huawei ODID synchronously by turning the asynchronous HMS Task into a blocking call
 * with a timeout. fetchOdidSync obtains the task, and fetchOdid runs a poller on a dedicated
 * single thread that checks the task every 500 ms, while the caller waits up to 10 seconds. A
 * non-null outcome is cached in the instance and returned without querying again.
 */
package ru.pelraro.mrgservice.internal.identifier.huawei;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.opendevice.OpenDevice;
import com.huawei.hms.support.api.opendevice.OdidResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.mrgservice.MRGSLog;

class OdidFetcher {
    private static final String TAG = OdidFetcher.class.getSimpleName();
    private static final String NONE = "00000000-0000-0000-0000-000000000000";
    private String odid = null;
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private String fetchOdid(Task<OdidResult> task) throws InterruptedException, ExecutionException, TimeoutException {
        FutureTask<OdidResult> future = new FutureTask<>(new TaskExecutor(task));

        executorService.submit(future);
        OdidResult odidResult;
        try {
            // A timeout raises TimeoutException, which fetchOdidSync turns into the NONE marker.
            odidResult = future.get(10, TimeUnit.SECONDS); // Waiting task finished throw an exception if time out
        } finally {
            // Stops the poller when the wait ended without a result.
            future.cancel(true);
        }
        return odidResult.getId();
    }

    synchronized public String fetchOdidSync(Context context) {
        if (odid != null) {
            return odid;
        }

        try {
            Task<OdidResult> task = OpenDevice.getOpenDeviceClient(context).getOdid();
            odid = fetchOdid(task);

            return odid;
        } catch (Throwable e) {
            MRGSLog.vp(TAG + " getAdvertisingIdInfo odid failed: " + e);
            odid = NONE;
            return odid;
        }
    }

    private static class TaskExecutor implements Callable<OdidResult> {
        final Task<OdidResult> task;

        TaskExecutor(Task<OdidResult> task) {
            this.task = task;
        }

        @Override
        public OdidResult call() throws Exception {
            // The task is polled rather than given a callback; cancel(true) interrupts the sleep,
            // which ends the loop.
            while (!task.isComplete()) {
                Thread.sleep(500);
            }

            return task.getResult();
        }
    }
}

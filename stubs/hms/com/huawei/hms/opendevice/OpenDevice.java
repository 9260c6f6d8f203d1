/*
 * Stand-in for the device's Huawei HMS open device service, which no registry here serves. It
 * compiles with the library and is not shipped in it. The ODID task completes on another thread
 * after a short delay with the system property hms.odid, and fails when that is not set.
 */
package com.huawei.hms.opendevice;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.opendevice.OdidResult;

public class OpenDevice {
    private static final long DELAY_MILLIS = 100;

    public static OpenDevice getOpenDeviceClient(Context context) {
        return new OpenDevice();
    }

    public Task<OdidResult> getOdid() {
        final Task<OdidResult> task = new Task<>();
        final String odid = System.getProperty("hms.odid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(DELAY_MILLIS);
                } catch (InterruptedException ignored) {
                }
                if (odid != null) {
                    task.complete(new OdidResult(odid), null);
                } else {
                    task.complete(null, new IllegalStateException("HMS open device service not available"));
                }
            }
        }).start();
        return task;
    }
}

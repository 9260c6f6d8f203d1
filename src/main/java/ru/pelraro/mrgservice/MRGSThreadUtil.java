/*
 * Runs tasks on one shared cached pool, which reuses idle threads and creates new ones when
 * needed, so tasks do not wait for each other.
 */
package ru.pelraro.mrgservice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MRGSThreadUtil {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private MRGSThreadUtil() { }

    public static void invokeInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}

package ru.pelraro.mrgservice;

public final class MRGSCrashReports {
    private MRGSCrashReports() { }

    /**
     * Logs an uncaught exception of the thread, then hands it to the handler it had before.
     */
    public static void subscribe(Thread thread) {
        final Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                MRGSLog.error("MRGSCrashReports uncaught exception in " + t.getName(), e);
                previous.uncaughtException(t, e);
            }
        });
    }
}

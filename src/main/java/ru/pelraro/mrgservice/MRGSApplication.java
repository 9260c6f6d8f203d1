/*
 * Singleton that keeps the app id and secret stored by MRGService.start, reads the app's version
 * name and code from the package manager, and tracks the current UTC day number.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class MRGSApplication {
    private static final MRGSApplication instance = new MRGSApplication();
    private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    /**
     * Volatile so that threads other than the one that called start see the values init stored.
     */
    private volatile String appId;
    private volatile String appSecret;
    /**
     * Zero means no day has been recorded yet. It is guarded by the synchronized dateChange.
     */
    private int currentDay;

    private MRGSApplication() { }

    public static MRGSApplication instance() {
        return instance;
    }

    void init(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getApplicationVersion() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionName : null;
    }

    public String getApplicationBuild() {
        PackageInfo info = packageInfo();
        // The long version code is returned as a decimal string.
        return info != null ? String.valueOf(info.getLongVersionCode()) : null;
    }

    /**
     * Notes the current UTC day and logs when it has changed since the last call.
     */
    public synchronized void dateChange() {
        // Counts whole days since the epoch, e.g. 2*86400+5 seconds gives day 2.
        int today = MRGS.timeUnix() / SECONDS_PER_DAY;
        // The first call only records the day and never logs.
        if (currentDay != 0 && currentDay != today) {
            MRGSLog.vp("MRGSApplication date changed");
        }
        currentDay = today;
    }

    private static PackageInfo packageInfo() {
        Context context = MRGService.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MRGSLog.error("MRGSApplication package not found", e);
            return null;
        }
    }
}

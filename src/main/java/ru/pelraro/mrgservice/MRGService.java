/*
 * start stores the app context, the app id and secret, the host and the crash option. It then
 * prepares the advertising id client, rebuilds the module list, creates the remote config so that
 * its delegate is registered, and marks the SDK initialized. Only after that does it run
 * TransferManager with this instance as the delegate and hook into activity lifecycle callbacks.
 * Each answer passes through uploadFinished or uploadFailed, which routes it by the GET action of
 * its sending params to the delegate registered for that action. Activity resume and pause go to
 * TransferManager, while activity start and stop go to each kept module.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mrgservice.config.MRGSRemoteConfig;
import ru.pelraro.mrgservice.internal.identifier.MRGSAdvertisingIdClient;

/**
 * The SDK's start and hub: it sets up the parts, runs the background sending and hands each
 * answer to the delegate registered for its action.
 */
public final class MRGService implements MRGSTransferManager.MRGSTransferManagerDelegate {
    /**
     * Options: the backend's base URL.
     */
    public static final String OPTION_HOST = "host";
    /**
     * Read with getBoolean, so a missing option means false.
     */
    public static final String OPTION_CRASH_REPORTS = "crashReports";

    private static final MRGService instance = new MRGService();
    /**
     * These statics are volatile because background threads read them, e.g. MRGSDevice's thread
     * reaches getAppContext through the user defaults.
     */
    private static volatile Context appContext;
    private static volatile MRGSHost host;
    private static volatile boolean initialized;

    volatile boolean _isCrashReports;
    /**
     * A concurrent map, because delegates can register from any thread while answers are being
     * routed. A second registration for the same action replaces the first.
     */
    private final Map<String, MRGSTransferManager.MRGSTransferManagerDelegate> delegates = new ConcurrentHashMap<>();
    /**
     * Cleared and refilled by start, and iterated by the activity start and stop callbacks.
     */
    private final List<MRGSModule> modules = new ArrayList<>();
    /**
     * Server time less local time, in seconds, from the last answer that told the time.
     */
    private volatile Integer serverTimeOffset;

    private MRGService() { }

    /**
     * Starts the SDK; an app calls it once, e.g. from its Application or first Activity.
     */
    public static synchronized void start(Context context, String appId, String appSecret, Bundle options) {
        // Keeping the application context means the stored context outlives the Activity passed
        // in.
        appContext = context.getApplicationContext();
        // With no options, getString returns a null host and the crash option is false.
        final Bundle settings = options != null ? options : new Bundle();
        MRGSApplication.instance().init(appId, appSecret);
        host = new MRGSHost(settings.getString(OPTION_HOST));
        instance._isCrashReports = settings.getBoolean(OPTION_CRASH_REPORTS);

        MRGSAdvertisingIdClient.init(settings);

        // Clearing first means a repeated start does not add the modules twice.
        instance.modules.clear();
        final MRGSAdvertisingModule advertising = new MRGSAdvertisingModule();
        // A module is kept only when its init returns true, so the lifecycle callbacks skip one
        // that failed.
        if (advertising.init(instance, null, settings)) {
            instance.modules.add(advertising);
        }
        // Creating the config here registers its "config" delegate before TransferManager starts,
        // so a config answer always has a place to go.
        MRGSRemoteConfig.getInstance();

        // Set before TransferManager.run, so isInitialized already reads true while it runs.
        initialized = true;
        TransferManager.run(instance);

        if (appContext instanceof Application) {
            // A later start, e.g. from a recreated Activity, keeps one registration.
            ((Application) appContext).unregisterActivityLifecycleCallbacks(instance.lifecycleCallbacks);
            ((Application) appContext).registerActivityLifecycleCallbacks(instance.lifecycleCallbacks);
        }
    }

    public static MRGService instance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static MRGSHost getMRGSHost() {
        return host;
    }

    public void registerTransferManagerDelegate(String action, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        delegates.put(action, delegate);
    }

    /**
     * Server time in seconds, or 0 while no answer has told it.
     */
    public int getServerTime() {
        // Read once into a local, so a concurrent update cannot change the value between the null
        // check and its use.
        Integer offset = serverTimeOffset;
        // e.g. an offset of 30 and a local time of 1000 give 1030.
        return offset != null ? MRGS.timeUnix() + offset : 0;
    }

    @Override
    public void uploadFinished(String loadData, MRGSMap sendingParams) {
        MRGSMap answer = MRGSJson.mapWithString(loadData);
        // Only a numeric "time" in an answer that parses as a JSON object updates the offset.
        if (answer != null && answer.get("time") instanceof Number) {
            // e.g. a server time of 1030 and a local time of 1000 store an offset of 30.
            serverTimeOffset = ((Number) answer.get("time")).intValue() - MRGS.timeUnix();
        }
        // The offset is updated before dispatch, so the delegate already sees the new server time.
        MRGSTransferManager.MRGSTransferManagerDelegate delegate = delegateFor(sendingParams);
        if (delegate != null) {
            delegate.uploadFinished(loadData, sendingParams);
        }
    }

    @Override
    public void uploadFailed(MRGSMap requestData, String info, MRGSMap sendingParams) {
        MRGSTransferManager.MRGSTransferManagerDelegate delegate = delegateFor(sendingParams);
        if (delegate != null) {
            delegate.uploadFailed(requestData, info, sendingParams);
        }
    }

    private MRGSTransferManager.MRGSTransferManagerDelegate delegateFor(MRGSMap sendingParams) {
        // Null sending params, or a missing GET or action, give a null action. The answer is then
        // logged and dropped.
        Object action = sendingParams != null ? sendingParams.getFromPath("GET", "action") : null;
        // The null check matters because ConcurrentHashMap.get throws on a null key.
        MRGSTransferManager.MRGSTransferManagerDelegate delegate = action != null ? delegates.get(action) : null;
        if (delegate == null) {
            MRGSLog.vp("MRGService no delegate for action " + action);
        }
        return delegate;
    }

    /**
     * Held in a single field so that the unregister call in start removes the earlier
     * registration.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (MRGSModule module : modules) {
                module.onStart(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume and pause of any activity in the app reach TransferManager.
            TransferManager.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            TransferManager.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (MRGSModule module : modules) {
                module.onStop(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}

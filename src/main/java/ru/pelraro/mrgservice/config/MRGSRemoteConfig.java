package ru.pelraro.mrgservice.config;

import ru.pelraro.mrgservice.MRGSHost;
import ru.pelraro.mrgservice.MRGService;

/**
 * The remote config an app asks for with updateConfig and hears of through its listeners.
 */
public abstract class MRGSRemoteConfig {
    protected static final String TAG = "MRGSRemoteConfig";

    private static MRGSRemoteConfig instance;

    public interface OnUpdateConfigListener {
        void onConfigUpdated(MRGSConfig config);
    }

    /**
     * Created once and registered for the config answers, before or after the start.
     */
    public static synchronized MRGSRemoteConfig getInstance() {
        if (instance == null) {
            RemoteConfigImpl config = new RemoteConfigImpl();
            MRGService.instance().registerTransferManagerDelegate(MRGSHost.CONFIG_ACTION, config);
            instance = config;
        }
        return instance;
    }

    public abstract void updateConfig();

    public abstract boolean hasConfig();

    public abstract MRGSConfig getConfig();

    public abstract void addOnUpdateConfigListener(OnUpdateConfigListener onUpdateConfigListener);

    public abstract boolean removeOnUpdateConfigListener(OnUpdateConfigListener onUpdateConfigListener);
}

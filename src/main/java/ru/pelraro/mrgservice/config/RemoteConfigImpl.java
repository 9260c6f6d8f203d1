/*
 * Fetches the remote config through the service API and keeps the last successfully parsed
 * MRGSConfig. As the transfer delegate, it parses the response in uploadFinished, stores it and
 * notifies the registered listeners. Failures are only logged, and any previous config is kept.
 * Until the first success, hasConfig is false and getConfig returns null.
 */
package ru.pelraro.mrgservice.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.TransferManager;

public final class RemoteConfigImpl extends MRGSRemoteConfig implements MRGSTransferManager.MRGSTransferManagerDelegate {

    private MRGSConfig config = null;
    private final List<OnUpdateConfigListener> listeners = new ArrayList<>();

    RemoteConfigImpl() {
    }

    @Override
    public void updateConfig() {
        // Only starts the request; the stored config changes only when uploadFinished parses a
        // valid response.
        TransferManager.serviceApi().config();
    }

    @Override
    public boolean hasConfig() {
        return config != null;
    }

    @Override
    public MRGSConfig getConfig() {
        return config;
    }

    @Override
    public void addOnUpdateConfigListener(MRGSRemoteConfig.OnUpdateConfigListener onUpdateConfigListener) {
        // Null listeners are ignored, while the same listener added twice is kept twice and called
        // twice.
        if (onUpdateConfigListener != null) {
            listeners.add(onUpdateConfigListener);
        }
    }

    @Override
    public boolean removeOnUpdateConfigListener(MRGSRemoteConfig.OnUpdateConfigListener onUpdateConfigListener) {
        // Removes one occurrence and reports whether the listener was found.
        return listeners.remove(onUpdateConfigListener);
    }

    @Override
    public void uploadFinished(final String data, final MRGSMap map) {
        final MRGSMap mrgsMap = MRGSJson.mapWithString(data);
        // Replies that do not parse or carry no "action" value are dropped without logging.
        if (mrgsMap == null || mrgsMap.valueForKey("action") == null) {
            return;
        }

        if (!mrgsMap.containsKey("response")) {
            uploadFailed(null, "response is null", map);
            return;
        }

        // Keys that are present but map to null, and empty maps, are both reported as failures.
        final MRGSMap response = (MRGSMap) mrgsMap.get("response");
        if (response == null || response.isEmpty()) {
            uploadFailed(null, "response is null", map);
            return;
        }

        try {
            // Re-serializes the map so MRGSConfig can read it with org.json. A JSONException
            // leaves the old config in place and goes to uploadFailed.
            final JSONObject jsonObject = new JSONObject(response.asJsonString());
            final MRGSConfig config = MRGSConfig.from(jsonObject);
            setConfig(config);

            MRGSLog.vp(TAG + " update config, successful: " +
                    config.getOriginalJson());
        } catch (JSONException e) {
            uploadFailed(null, e.getMessage(), map);
        }
    }

    @Override
    public void uploadFailed(final MRGSMap request,
                             final String error,
                             final MRGSMap map) {
        // Only logs; no listener is told about failures.
        MRGSLog.vp(TAG + " update config, failed: " + error);
    }

    private void setConfig(MRGSConfig config) {
        this.config = config;
        notifyUpdate();
    }

    private void notifyUpdate() {
        // Guards against notifying with no config; setConfig is only called with a freshly parsed
        // one.
        if (config == null) {
            return;
        }
        // Loops over a copy so a listener may add or remove listeners inside its callback without
        // breaking the loop.
        for (OnUpdateConfigListener listener : new ArrayList<>(listeners)) {
            listener.onConfigUpdated(config);
        }
    }

}

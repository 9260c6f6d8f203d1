package ru.pelraro.mrgservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import ru.pelraro.mrgservice.internal.identifier.MRGSAdvertisingIdClient;

public final class MRGSDevice {
    private static final MRGSDevice instance = new MRGSDevice();
    private static final String KEY_OPEN_UDID = "openudid";
    private final ExecutorService udidExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "MRGSDeviceIdThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface CallbackOpenUDID {
        void result(String openUDID);
    }

    private MRGSDevice() { }

    public static MRGSDevice instance() {
        return instance;
    }

    /**
     * 0 when there is no connected network, 1 otherwise.
     */
    public int getReachability() {
        ConnectivityManager manager = (ConnectivityManager) MRGService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected() ? 1 : 0;
    }

    /**
     * A random id made on first use and kept in the user defaults, handed to the callback on a
     * background thread of its own, one call at a time in the order asked, so that a callback may
     * block, e.g. to read the advertising id.
     */
    public void getOpenUDID(final CallbackOpenUDID callback) {
        udidExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String udid = MRGS.getUserDefaults(KEY_OPEN_UDID, null);
                if (udid == null) {
                    udid = UUID.randomUUID().toString();
                    MRGS.setUserDefaults(KEY_OPEN_UDID, udid);
                }
                callback.result(udid);
            }
        });
    }

    /**
     * The id of the client chosen by the billing option; null when it fails.
     */
    public String getAdvertisingId() {
        try {
            return MRGSAdvertisingIdClient.getAdvertisingIdInfo(MRGService.getAppContext()).getId();
        } catch (Throwable e) {
            MRGSLog.vp("MRGSDevice getAdvertisingId failed: " + e);
            return null;
        }
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}

package ru.pelraro.mrgservice;

public final class MRGSIntegrationCheck {
    private static final MRGSIntegrationCheck instance = new MRGSIntegrationCheck();
    private volatile boolean advertisingEnabled;

    private MRGSIntegrationCheck() { }

    public static MRGSIntegrationCheck getInstance() {
        return instance;
    }

    public void advertisingEnabled() {
        advertisingEnabled = true;
        MRGSLog.vp("MRGSIntegrationCheck advertising enabled: " + advertisingEnabled);
    }
}

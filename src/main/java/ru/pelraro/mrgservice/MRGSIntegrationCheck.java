/*
 * Singleton whose only method logs, at verbose level, that advertising is enabled, and always
 * reports it as true.
 */
package ru.pelraro.mrgservice;

public final class MRGSIntegrationCheck {
    private static final MRGSIntegrationCheck instance = new MRGSIntegrationCheck();

    private MRGSIntegrationCheck() { }

    public static MRGSIntegrationCheck getInstance() {
        return instance;
    }

    public void advertisingEnabled() {
        MRGSLog.vp("MRGSIntegrationCheck advertising enabled: true");
    }
}

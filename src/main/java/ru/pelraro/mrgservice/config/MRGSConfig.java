/*
 * Holds an immutable snapshot of the remote service configuration, parsed once from a JSONObject.
 * Each value is read with org.json's opt accessors, so a missing or mistyped key yields a default
 * instead of an exception. The original JSON text is kept alongside the parsed fields.
 */
package ru.pelraro.mrgservice.config;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class MRGSConfig {

    /**
     * Fallbacks used only when gdprDate or gdprVersion is absent or not numeric.
     */
    static final int DEFAULT_GDPR_DATE = 1591736400;
    static final int DEFAULT_GDPR_VERSION = 1591736400;

    private static final String J_BUNDLE_ID = "bundleId";
    private static final String J_EXTERN_ID = "externId";
    private static final String J_GDPR_DATE = "gdprDate";
    private static final String J_GDPR_VERSION = "gdprVersion";
    private static final String J_MY_GAMES_LOCALE = "mygamesLocale";
    private static final String J_MY_TRACKER_SDK = "mytrackerSDK";
    private static final String J_PLATFORM_NUM = "platformNum";
    private static final String J_PLATFORM_TITLE = "platformTitle";
    private static final String J_TEST_PROJECT = "testProject";

    private final String bundleId;
    private final String externId;
    private final int gdprDate;
    private final int gdprVersion;
    private final boolean shouldUseLocaleForMyGames;
    private final String myTrackerApiKey;
    private final int platformNum;
    private final String platformTitle;
    private final boolean isTestProject;
    /**
     * Serialized text of the source object, used when logging a successful update.
     */
    private final String originalJson;

    private MRGSConfig(JSONObject jsonObject) {
        // optString yields an empty string when the key is missing, so the string getters do not
        // return null for absent keys.
        this.bundleId = jsonObject.optString(J_BUNDLE_ID);
        this.externId = jsonObject.optString(J_EXTERN_ID);
        this.gdprDate = jsonObject.optInt(J_GDPR_DATE, DEFAULT_GDPR_DATE);
        this.gdprVersion = jsonObject.optInt(J_GDPR_VERSION, DEFAULT_GDPR_VERSION);
        // Only the integer 1 enables this flag; 0, any other number or a missing key gives false.
        this.shouldUseLocaleForMyGames = jsonObject.optInt(J_MY_GAMES_LOCALE) == 1;
        this.myTrackerApiKey = jsonObject.optString(J_MY_TRACKER_SDK);
        // Defaults to 0 when the key is absent.
        this.platformNum = jsonObject.optInt(J_PLATFORM_NUM);
        this.platformTitle = jsonObject.optString(J_PLATFORM_TITLE);
        // optBoolean accepts true or the string "true", ignoring case; anything else gives false.
        this.isTestProject = jsonObject.optBoolean(J_TEST_PROJECT);
        this.originalJson = jsonObject.toString();
    }

    /**
     * Package-private factory, so configs are built only inside this package, such as by the
     * remote config parser.
     */
    static MRGSConfig from(JSONObject jsonObject) {
        return new MRGSConfig(jsonObject);
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getExternId() {
        return externId;
    }

    public int getGdprDate() {
        return gdprDate;
    }

    public int getGdprVersion() {
        return gdprVersion;
    }

    public String getMyTrackerApiKey() {
        return myTrackerApiKey;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public int getPlatformNum() {
        return platformNum;
    }

    public String getPlatformTitle() {
        return platformTitle;
    }

    public boolean isTestProject() {
        return isTestProject;
    }

    public boolean shouldUseLocaleForMyGames() {
        return shouldUseLocaleForMyGames;
    }
}

package ru.pelraro.mrgservice;

/**
 * The backend's URLs, all under the base URL that the start's options give as "host".
 */
public final class MRGSHost {
    /**
     * The last path segment of getConfig, which TransferUtils reports as the answer's action.
     */
    public static final String CONFIG_ACTION = "config";

    private final String baseUrl;

    MRGSHost(String baseUrl) {
        this.baseUrl = baseUrl != null && baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public String getOauth() {
        return baseUrl + "/oauth/token";
    }

    public String getConfig(String appId) {
        return api(appId) + "/" + CONFIG_ACTION;
    }

    public String getMetrics(String appId) {
        return api(appId) + "/metrics";
    }

    /**
     * The endpoint comes with its slashes, e.g. "/level/".
     */
    public String makeEndpoint(String appId, String endpoint) {
        return api(appId) + "/events" + endpoint;
    }

    private String api(String appId) {
        return baseUrl + "/api/" + appId;
    }
}

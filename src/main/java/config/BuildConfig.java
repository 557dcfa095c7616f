package config;

import net.api.ApiClient;

/**
 * Build settings. The Stripe page lives on the API's own server, so its base is the base_url
 * setting (as ApiClient.baseUrl holds it) without the trailing "/".
 */
public final class BuildConfig {

    private BuildConfig() {
    }

    public static String apiBaseUrl() {
        String url = ApiClient.baseUrl;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}

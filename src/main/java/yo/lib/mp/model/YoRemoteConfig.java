package yo.lib.mp.model;

import java.util.Arrays;
import java.util.Map;

import core.RemoteConfigSources;

/** Remote config values by key, as strings; missing keys read as null, false or 0. */
public class YoRemoteConfig {
    private final RemoteConfigSources.Default source;

    public YoRemoteConfig(RemoteConfigSources.Default source) {
        this.source = source;
    }

    public void setDefaults(Map<String, String> defaults) {
        // Later defaults win over earlier ones under the same key.
        source.getValues().putAll(defaults);
    }

    public String getString(String key) {
        return source.getValues().get(key);
    }

    public boolean getBoolean(String key) {
        // Only the exact lowercase "true" counts. "TRUE" or "1" read false.
        return "true".equals(getString(key));
    }

    /** A new release of the app is out ("new_release_available"). */
    public boolean isNewReleaseAvailable() {
        return getBoolean("new_release_available");
    }

    /** The version code of the latest release; 0 while unknown. */
    public long getReleaseVersionCode() {
        return getLongParameter("release_version_code");
    }

    public long getLongParameter(String key) {
        String value = getString(key);
        // Only a missing key reads 0. An empty or non-numeric value throws NumberFormatException.
        return value == null ? 0 : Long.parseLong(value);
    }

    /** Whether the provider's downloads are held back in the background ("providers_limited_in_background", comma-separated ids). */
    public boolean isProviderLimitedInBackground(String providerId) {
        String ids = getString("providers_limited_in_background");
        // The ids are split on commas and not trimmed, so in "a, b" the second id is " b" and "b"
        // does not match.
        return providerId != null && ids != null && Arrays.asList(ids.split(",")).contains(providerId);
    }

    public long getDiscountPercent() {
        return getLongParameter("discount_percent");
    }

    /** Whether values were fetched from the remote config server; only the shipped defaults are read here. */
    public static boolean wasDownloaded() {
        return false;
    }

    public boolean toShowPostSplashInterstitial() {
        return getBoolean("show_post_splash_interstitial");
    }

    /** How old the weather of [requestId] ("current", "forecast") may be when the user comes back; -1: not reloaded. */
    public long getWeatherDownloadOnUserEntranceTimeoutMs(String requestId) {
        // The key ends with the request id, e.g.
        // "weather_download_on_user_entrance_timeout_ms_current". A missing key gives 0, not -1.
        return getLongParameter("weather_download_on_user_entrance_timeout_ms_" + requestId);
    }

    /** The radar tile server: the server "rallelix_server" (by default "radar") under the app's root domain. */
    public String getRallelixRadarBaseUrl() {
        String server = getString("rallelix_server");
        return "http://" + (server != null ? server : "radar") + "." + YoModel.getRootDomain() + "/";
    }
}

package yo.lib.mp.model.weather.cache;

import java.util.Objects;

import yo.lib.mp.model.YoModel;

/** The last weather downloaded for a location and request; updated while younger than its request's age limit and from the provider selected. */
public class WeatherCacheRecord {
    /** Hears the record found, or null. */
    public interface Callback {
        void run(WeatherCacheRecord record);
    }

    /**
     * 20 minutes for "current"; any other request id gets the 3 hour forecast limit.
     */
    public static final long CURRENT_MAX_AGE_MS = 20 * 60 * 1000L;
    public static final long FORECAST_MAX_AGE_MS = 3 * 60 * 60 * 1000L;
    /** Weather older than this is of no more use. */
    public static final long EXPIRATION_AGE_MS = 2 * 24 * 60 * 60 * 1000L;

    private final String locationId;
    private final String requestId;
    private String providerId;
    private String json;
    private long downloadTimeMs;

    public WeatherCacheRecord(String locationId, String requestId) {
        this.locationId = locationId;
        this.requestId = requestId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getJson() {
        return json;
    }

    public long getDownloadTimeMs() {
        return downloadTimeMs;
    }

    public void update(String json, String providerId, long downloadTimeMs) {
        this.json = json;
        this.providerId = providerId;
        this.downloadTimeMs = downloadTimeMs;
    }

    /** Whether the weather is recent and from the provider now selected for its location and request. */
    public boolean isUpdated() {
        long maxAge = "current".equals(requestId) ? CURRENT_MAX_AGE_MS : FORECAST_MAX_AGE_MS;
        String selectedProviderId = YoModel.INSTANCE.getLocationManager().findSelectedProviderId(locationId, requestId);
        // Needs weather, an age under the limit and the provider equal to the selected one (null
        // equals null); changing the selection makes the record stale at once.
        return json != null && System.currentTimeMillis() - downloadTimeMs < maxAge && Objects.equals(providerId, selectedProviderId);
    }

    public boolean isExpired(long now) {
        // A record never updated is never expired, so purge keeps it; exactly 2 days old still
        // stays.
        return json != null && now - downloadTimeMs > EXPIRATION_AGE_MS;
    }
}

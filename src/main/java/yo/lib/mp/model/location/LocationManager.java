package yo.lib.mp.model.location;

import java.util.Locale;

import config.Settings;

import rs.lib.mp.task.FunctionTask;
import rs.lib.mp.task.Task2;
import yo.lib.mp.model.weather.WeatherManager;
import yo.lib.mp.model.weather.WeatherRequest;
import yo.lib.mp.model.weather.cache.WeatherCacheRecord;

/** The app's locations: the home ("#home") and their weather requests. */
public class LocationManager {
    public static final boolean TRACE_RECENT_WEATHER_SEARCH = false;

    private final Task2 loadTask = new FunctionTask(() -> kotlin.Unit.INSTANCE);
    private final GeoLocationMonitor geoLocationMonitor = new GeoLocationMonitor();
    private String fixedHomeId;

    public Task2 getLoadTask() {
        return loadTask;
    }

    public void start() {
    }

    public GeoLocationMonitor getGeoLocationMonitor() {
        return geoLocationMonitor;
    }

    /** The home the user chose; null while the home follows the device (geo location). */
    public String getFixedHomeId() {
        return fixedHomeId;
    }

    public void setFixedHomeId(String id) {
        fixedHomeId = id;
    }

    public boolean isGeoLocationEnabled() {
        return fixedHomeId == null;
    }

    /** The home's location id: the fixed one, else the device's; null while neither is known. */
    public String resolveHomeId() {
        return fixedHomeId != null ? fixedHomeId : geoLocationMonitor.getLocationId();
    }

    /** The location id of [id]: "#home" is the home's. */
    public String resolveId(String id) {
        return "#home".equals(id) ? resolveHomeId() : id;
    }

    public WeatherRequest createWeatherRequest(String locationId, String requestId) {
        WeatherRequest request = new WeatherRequest(resolveId(locationId), requestId);
        request.setProviderId(findSelectedProviderId(request.getLocationId(), requestId));
        return request;
    }

    /** The weather provider the user chose for the location and request ("current" or "forecast"); null for the server's choice. */
    public String findSelectedProviderId(String locationId, String requestId) {
        return (String) Settings.instance.getValue("provider/" + locationId + "/" + requestId);
    }

    public void setSelectedProviderId(String locationId, String requestId, String providerId) {
        Settings.instance.setValue("provider/" + locationId + "/" + requestId, providerId);
    }

    /** Hands the callback the weather record of the device's place for requestId; null when there is none. */
    public void findBestTransientWeatherRecord(String requestId, WeatherCacheRecord.Callback callback) {
        String id = geoLocationMonitor.getLocationId();
        callback.run(id == null ? null : WeatherManager.cache.getRecord(new WeatherRequest(id, requestId), false));
    }

    public static String formatLatitudeOrNull(double latitude) {
        return Math.abs(latitude) <= 90 ? formatEarthCoordinateOrNull(latitude) : null;
    }

    public static String formatLongitudeOrNull(double longitude) {
        return Math.abs(longitude) <= 180 ? formatEarthCoordinateOrNull(longitude) : null;
    }

    /** The coordinate with 4 decimals (about 10 m); null when it is not a number. */
    public static String formatEarthCoordinateOrNull(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) ? null : String.format(Locale.US, "%.4f", value);
    }
}

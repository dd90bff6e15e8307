package yo.lib.mp.model.location;

import rs.lib.mp.task.FunctionTask;
import rs.lib.mp.task.Task2;
import yo.lib.mp.model.weather.WeatherRequest;

/**
 * The app's locations: makes their weather requests. The home location is the one the user fixed, else the one where
 * the device is found (geo location).
 */
public class LocationManager {
    private final Task2 loadTask = new FunctionTask(() -> kotlin.Unit.INSTANCE);
    private final GeoLocationMonitor geoLocationMonitor = new GeoLocationMonitor(this);
    private final GeoLocationInfo geoLocationInfo = new GeoLocationInfo();
    private String fixedHomeId;

    public Task2 getLoadTask() {
        return loadTask;
    }

    public void start() {
        if (isGeoLocationEnabled()) {
            geoLocationMonitor.start();
        }
    }

    public GeoLocationMonitor getGeoLocationMonitor() {
        return geoLocationMonitor;
    }

    public GeoLocationInfo getGeoLocationInfo() {
        return geoLocationInfo;
    }

    public String getFixedHomeId() {
        return fixedHomeId;
    }

    public void setFixedHomeId(String id) {
        fixedHomeId = id;
    }

    public boolean isGeoLocationEnabled() {
        return fixedHomeId == null;
    }

    /** The id of the home location; null while it follows the device and no location is found yet. */
    public String resolveHomeId() {
        return fixedHomeId != null ? fixedHomeId : geoLocationInfo.getLocationId();
    }

    public WeatherRequest createWeatherRequest(String locationId, String requestId) {
        return new WeatherRequest(locationId, requestId);
    }
}

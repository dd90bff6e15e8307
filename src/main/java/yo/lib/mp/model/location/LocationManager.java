package yo.lib.mp.model.location;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import config.Settings;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.FunctionTask;
import rs.lib.mp.task.Task2;
import yo.lib.mp.model.weather.WeatherManager;
import yo.lib.mp.model.weather.WeatherRequest;
import yo.lib.mp.model.weather.cache.WeatherCacheRecord;

/**
 * The app's locations: makes their weather requests. The home location is the one the user fixed, else the one where
 * the device is found (geo location), else the one the server found for the network address. The selected location
 * ("#home" stands for the home) and the network address's location are kept in the app's settings.
 */
public class LocationManager {
    public static final boolean TRACE_RECENT_WEATHER_SEARCH = false;
    public static final String HOME_ID = "#home";

    public final Signal<Event> onChange = new Signal<>();
    private final Task2 loadTask = new FunctionTask(() -> kotlin.Unit.INSTANCE);
    private final GeoLocationMonitor geoLocationMonitor = new GeoLocationMonitor(this);
    private final GeoLocationInfo geoLocationInfo = new GeoLocationInfo();
    private String fixedHomeId;
    private String selectedId;
    private final Repository repository = new Repository();

    public Task2 getLoadTask() {
        return loadTask;
    }

    public void start() {
        // Checked once, here; setFixedHomeId() later neither starts nor stops the monitor.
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

    /**
     * Null makes the home follow the device again; nothing is told until apply().
     */
    public void setFixedHomeId(String id) {
        fixedHomeId = id;
    }

    public boolean isFixedHomeDefined() {
        return fixedHomeId != null;
    }

    /** The location last found for the network address, or null. */
    public IpLocationInfo getIpLocationInfo() {
        // Read from the settings on every call; a new object each time.
        String id = (String) Settings.instance.getValue("ipLocationId");
        return id == null ? null : new IpLocationInfo(id);
    }

    /** A task that asks the location server where the network address is; its info becomes the IP location. */
    public LocationInfoDownloadTask getIpLocationDetectTask() {
        // With neither id nor coordinates the server finds the location by the network address.
        LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest());
        task.onFinishSignal.once(event -> {
            LocationInfo info = task.getInfo();
            // A failed lookup keeps the saved id; apply() lets "#home" locations resolve again.
            if (task.isSuccess() && info != null) {
                Settings.instance.setValue("ipLocationId", info.getId());
                apply();
            }
        });
        return task;
    }

    public String getSelectedId() {
        // Read from the settings once; "#home" when none is saved.
        if (selectedId == null) {
            String saved = (String) Settings.instance.getValue("selectedId");
            selectedId = saved != null ? saved : HOME_ID;
        }
        return selectedId;
    }

    public void selectLocation(String id) {
        selectLocation(id, false);
    }

    /** Selects [id]; with [applyNow] the selection is also saved and told at once. */
    public void selectLocation(String id, boolean applyNow) {
        // Without applyNow nothing is saved or told until apply().
        selectedId = id;
        if (applyNow) {
            apply();
        }
    }

    /** A location's info changed; apply() tells onChange of it, as it always tells. */
    public void invalidate() {
    }

    /** Saves the selection and tells onChange. */
    public void apply() {
        // getSelectedId() loads the saved value first, so null is never written.
        Settings.instance.setValue("selectedId", getSelectedId());
        onChange.dispatch(null);
    }

    public boolean isGeoLocationEnabled() {
        // Geo location is used exactly while no home is fixed.
        return fixedHomeId == null;
    }

    /** The id of the home location; null while it follows the device and no location is found yet, by the device or by the network address. */
    public String resolveHomeId() {
        // A fixed home comes first, then the device's location, then the network address's.
        String id = fixedHomeId != null ? fixedHomeId : geoLocationInfo.getLocationId();
        if (id != null) {
            return id;
        }
        IpLocationInfo ip = getIpLocationInfo();
        return ip == null ? null : ip.getLocationId();
    }

    /** The location id of [id]: "#home" is the home's; a bare geonames number gets its "gn:" prefix. */
    public String resolveId(String id) {
        if (HOME_ID.equals(id)) {
            return resolveHomeId();
        }
        // "123" becomes "gn:123"; other ids come back as given.
        String normalized = LocationId.normalizeIdOrNull(id);
        return normalized != null ? normalized : id;
    }

    /** The id of the city of the location [id]; a location's own id stands for its city. Null for a null or unresolved id. */
    public String resolveCityIdOrNull(String id) {
        // Can still be null for "#home" while no home is found.
        return id == null ? null : resolveId(id);
    }

    public Repository getRepository() {
        return repository;
    }

    /** What is kept of the locations: the fixed home, the selection, the device's and the network address's locations. */
    public class Repository {
        /**
         * Missing values are written as JSON null, so all four keys are always there; two-space
         * indent and a final newline.
         */
        public String formatJson() {
            IpLocationInfo ip = getIpLocationInfo();
            try {
                return new JSONObject()
                        .put("fixedHomeId", orNull(fixedHomeId))
                        .put("selectedId", orNull(getSelectedId()))
                        .put("geoLocationId", orNull(geoLocationInfo.getLocationId()))
                        .put("ipLocationId", orNull(ip == null ? null : ip.getLocationId()))
                        .toString(2) + "\n";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private Object orNull(String value) {
            return value == null ? JSONObject.NULL : value;
        }
    }

    public WeatherRequest createWeatherRequest(String locationId, String requestId) {
        // The provider is looked up by the resolved id, so a choice made for a location holds
        // whether it is reached by "#home" or by id.
        WeatherRequest request = new WeatherRequest(resolveId(locationId), requestId);
        request.setProviderId(findSelectedProviderId(request.getLocationId(), requestId));
        return request;
    }

    /** The weather provider the user chose for the location and request ("current" or "forecast"); null for the server's choice. */
    public String findSelectedProviderId(String locationId, String requestId) {
        // Key like "provider/gn:123/current".
        return (String) Settings.instance.getValue("provider/" + locationId + "/" + requestId);
    }

    public void setSelectedProviderId(String locationId, String requestId, String providerId) {
        Settings.instance.setValue("provider/" + locationId + "/" + requestId, providerId);
    }

    /** Hands the callback the weather record of the device's place for requestId; null when there is none. */
    public void findBestTransientWeatherRecord(String requestId, WeatherCacheRecord.Callback callback) {
        // Uses the monitor's current location id; the callback runs at once, exactly once.
        String id = geoLocationMonitor.getLocationId();
        callback.run(id == null ? null : WeatherManager.cache.getRecord(new WeatherRequest(id, requestId), false));
    }

    public static String formatLatitudeOrNull(double latitude) {
        // 90 and -90 pass; NaN fails the comparison and gives null.
        return Math.abs(latitude) <= 90 ? formatEarthCoordinateOrNull(latitude) : null;
    }

    public static String formatLongitudeOrNull(double longitude) {
        return Math.abs(longitude) <= 180 ? formatEarthCoordinateOrNull(longitude) : null;
    }

    /** The coordinate with 4 decimals (about 10 m); null when it is not a number. */
    public static String formatEarthCoordinateOrNull(double value) {
        // Locale.US keeps "." as the decimal sign; 37.61729 gives "37.6173".
        return Double.isNaN(value) || Double.isInfinite(value) ? null : String.format(Locale.US, "%.4f", value);
    }
}

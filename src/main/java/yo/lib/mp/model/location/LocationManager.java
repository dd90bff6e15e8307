package yo.lib.mp.model.location;

import config.Settings;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.FunctionTask;
import rs.lib.mp.task.Task2;
import yo.lib.mp.model.weather.WeatherRequest;

/**
 * The app's locations: the selected one ("#home" stands for the home location), the home the user
 * fixed and the one found for the network address; makes their weather requests. The selection
 * and the homes are kept in the app's settings.
 */
public class LocationManager {
    public static final String HOME_ID = "#home";

    public final Signal<Event> onChange = new Signal<>();
    private final Task2 loadTask = new FunctionTask(() -> kotlin.Unit.INSTANCE);
    private final GeoLocationMonitor geoLocationMonitor = new GeoLocationMonitor();
    private String selectedId;

    public Task2 getLoadTask() {
        return loadTask;
    }

    public void start() {
    }

    public WeatherRequest createWeatherRequest(String locationId, String requestId) {
        return new WeatherRequest(locationId, requestId);
    }

    public GeoLocationMonitor getGeoLocationMonitor() {
        return geoLocationMonitor;
    }

    /** The home location the user chose; null while home follows the detected location. */
    public String getFixedHomeId() {
        return (String) Settings.instance.getValue("fixedHomeId");
    }

    public boolean isFixedHomeDefined() {
        return getFixedHomeId() != null;
    }

    /** Where the device's own location was last found to be. */
    public void setGeoLocationId(String id) {
        Settings.instance.setValue("geoLocationId", id);
    }

    /** The location last found for the network address, or null. */
    public IpLocationInfo getIpLocationInfo() {
        String id = (String) Settings.instance.getValue("ipLocationId");
        return id == null ? null : new IpLocationInfo(id);
    }

    /** A task that asks the location server where the network address is; its info becomes the IP location. */
    public LocationInfoDownloadTask getIpLocationDetectTask() {
        LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest());
        task.onFinishSignal.once(event -> {
            LocationInfo info = task.getInfo();
            if (task.isSuccess() && info != null) {
                Settings.instance.setValue("ipLocationId", info.getId());
            }
        });
        return task;
    }

    public String getSelectedId() {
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
        selectedId = id;
        if (applyNow) {
            apply();
        }
    }

    /** Saves the selection and tells onChange. */
    public void apply() {
        Settings.instance.setValue("selectedId", getSelectedId());
        onChange.dispatch(null);
    }

    /** The location "#home" stands for: the fixed home, else the device's location, else the network address's; null while none is known. */
    public String resolveHomeId() {
        String id = getFixedHomeId();
        if (id == null) {
            id = (String) Settings.instance.getValue("geoLocationId");
        }
        if (id != null) {
            return id;
        }
        IpLocationInfo ip = getIpLocationInfo();
        return ip == null ? null : ip.getLocationId();
    }

    /** The location id [id] stands for: home resolved, a bare geoname number given its "gn:" prefix. */
    public String resolveId(String id) {
        if (HOME_ID.equals(id)) {
            return resolveHomeId();
        }
        String normalized = LocationId.normalizeIdOrNull(id);
        return normalized != null ? normalized : id;
    }
}

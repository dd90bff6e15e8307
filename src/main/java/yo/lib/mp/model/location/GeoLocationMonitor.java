package yo.lib.mp.model.location;

/** Where the device is: the location info the server gave for the last geo fix. */
public class GeoLocationMonitor {
    private LocationInfo info;

    /** The server gave [info] for the fix at latitude, longitude (altitude and accuracy in meters). */
    public void locationInfoKnown(double latitude, double longitude, double altitude, float accuracy, LocationInfo info) {
        this.info = info;
    }

    /** The location id of the device's place; null before the first fix. */
    public String getLocationId() {
        return info == null ? null : info.getId();
    }
}

package yo.lib.mp.model.location;

import android.location.Location;

import core.Logger;
import geolocation.LocationMonitor;

/**
 * Where the device is: each fix of the platform's location service goes into the geo location info, and the
 * location info the server gave for the last fix names the device's place.
 */
public class GeoLocationMonitor {
    private final GeoLocationInfo geoLocationInfo = new GeoLocationInfo();
    private LocationMonitor locationService;
    private LocationInfo info;

    public GeoLocationInfo getGeoLocationInfo() {
        return geoLocationInfo;
    }

    public LocationMonitor getLocationService() {
        return locationService;
    }

    public void setLocationService(LocationMonitor service) {
        locationService = service;
        service.getOnLocation().add(fix -> {
            Location location = fix.getLocation();
            geoLocationInfo.setLocation(location.getLatitude(), location.getLongitude());
        });
        // The last location found stays; monitoring starts again with the next start().
        service.getOnError().add(e -> Logger.INSTANCE.info("GeoLocationMonitor", "location unavailable: " + e.getMessage()));
    }

    public void start() {
        if (locationService != null) {
            locationService.start();
        }
    }

    /** The server gave [info] for the fix at latitude, longitude (altitude and accuracy in meters). */
    public void locationInfoKnown(double latitude, double longitude, double altitude, float accuracy, LocationInfo info) {
        geoLocationInfo.setLocation(latitude, longitude);
        this.info = info;
    }

    /** The location id of the device's place; null before the first fix. */
    public String getLocationId() {
        return info == null ? null : info.getId();
    }
}

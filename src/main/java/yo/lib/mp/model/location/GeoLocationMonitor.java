package yo.lib.mp.model.location;

import android.location.Location;

import core.Logger;
import geolocation.LocationMonitor;
import yo.host.worker.DownloadGeoLocationInfoWorker;

/** Follows the device's location for the home location: each fix of the platform's location service goes into the geo location info. */
public class GeoLocationMonitor {
    private final LocationManager manager;
    private LocationMonitor locationService;

    public GeoLocationMonitor(LocationManager manager) {
        this.manager = manager;
    }

    public LocationMonitor getLocationService() {
        return locationService;
    }

    public void setLocationService(LocationMonitor service) {
        locationService = service;
        // Each call adds more listeners to the service it is given. The service must not be null.
        service.getOnLocation().add(fix -> {
            Location location = fix.getLocation();
            // The coordinates are recorded even while geo location is off. Only the download below
            // waits for it to be on.
            manager.getGeoLocationInfo().setLocation(location.getLatitude(), location.getLongitude());
            // The server tells the place at the fix (locationInfoKnown), which becomes the home.
            if (manager.isGeoLocationEnabled()) {
                DownloadGeoLocationInfoWorker.Scheduler.scheduleDownload(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy(), "geoMonitor");
            }
        });
        // The last location found stays; monitoring starts again with the next start().
        service.getOnError().add(e -> Logger.INSTANCE.info("GeoLocationMonitor", "location unavailable: " + e.getMessage()));
    }

    /** The server told the location at these coordinates: it is the device's place, and the locations are told of it. */
    public void locationInfoKnown(double latitude, double longitude, double altitude, float accuracy, LocationInfo info) {
        GeoLocationInfo geoLocationInfo = manager.getGeoLocationInfo();
        // The coordinates the server answered for replace those of any fix since, so the id and
        // the coordinates match.
        geoLocationInfo.setLocation(latitude, longitude);
        geoLocationInfo.setLocationId(info.getId());
        // Commits through the manager, not through GeoLocationInfo.apply.
        manager.apply();
    }

    /** The location id of the device's place; null before the first fix. */
    public String getLocationId() {
        return manager.getGeoLocationInfo().getLocationId();
    }

    public void start() {
        // Does nothing until a service is set.
        if (locationService != null) {
            locationService.start();
        }
    }
}

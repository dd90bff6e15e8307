package yo.lib.mp.model.location;

/** Where the device was found last: the coordinates of the home location while it follows the device. */
public class GeoLocationInfo {
    /**
     * NaN until the first fix or answer from the server sets them.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    private String locationId;
    private String landscape;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The id of the location at these coordinates; null until the server has told it. */
    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String id) {
        locationId = id;
    }

    public void setLocation(double latitude, double longitude) {
        // Both are always set together, so latitude and longitude come from the same fix.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The landscape shown at the device's location; null for the default one. */
    public String getLandscape() {
        return landscape;
    }

    public void setLandscape(String id) {
        landscape = id;
    }

    /** Commits the changes; the geo location info is kept in memory, so there is nothing to write. */
    public void apply() {
    }
}

package yo.lib.mp.model.location;

/** Where the device was found last: the coordinates of the home location while it follows the device. */
public class GeoLocationInfo {
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    private String locationId;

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
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

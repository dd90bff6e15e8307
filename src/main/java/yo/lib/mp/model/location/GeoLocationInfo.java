package yo.lib.mp.model.location;

/** Where the device was found last: the coordinates of the home location while it follows the device. */
public class GeoLocationInfo {
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

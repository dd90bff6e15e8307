package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * /location?id=ID or ?lat=LAT&lon=LON: the info of a place; with neither, the place of the caller's
 * network address (its 32 bits, n, give lat = n % 14000 / 100 - 70 and lon = n / 14000 % 36000 / 100
 * - 180). A place id ("gn:N" or "N") holds its coordinates: N = (lat*100 + 9000) * 100000 +
 * (lon*100 + 18000). An id that holds none is unknown (404). The time zone is the longitude's hour.
 */
final class LocationHandler {
    /** A place: its id and coordinates. */
    static final class Place {
        final String id;
        final double lat;
        final double lon;

        Place(String id, double lat, double lon) {
            this.id = id;
            this.lat = lat;
            this.lon = lon;
        }
    }

    /** The place of an id; null when the id holds no coordinates. */
    static Place find(String id) {
        String number = id.startsWith("gn:") ? id.substring(3) : id;
        if (!number.matches("\\d{1,12}")) {
            return null;
        }
        long n = Long.parseLong(number);
        double lat = (n / 100000 - 9000) / 100.0;
        double lon = (n % 100000 - 18000) / 100.0;
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return null;
        }
        return new Place("gn:" + n, lat, lon);
    }

    static Place near(double lat, double lon) {
        long n = (Math.round(lat * 100) + 9000) * 100000 + Math.round(lon * 100) + 18000;
        return new Place("gn:" + n, n / 100000 / 100.0 - 90, (n % 100000) / 100.0 - 180);
    }

    static String digest(Place place) {
        return Integer.toHexString(place.id.hashCode());
    }

    static void register(HttpServer server) {
        server.createContext("/location", exchange -> StubServer.answer(exchange, LocationHandler::handle));
    }

    private static void handle(HttpExchange e) throws IOException {
        Map<String, String> query = StubServer.query(e);
        Place place;
        if (query.containsKey("id")) {
            place = find(query.get("id"));
        } else if (query.containsKey("lat") && query.containsKey("lon")) {
            place = near(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
        } else if (!query.containsKey("lat") && !query.containsKey("lon")) {
            long n = 0;
            for (byte b : e.getRemoteAddress().getAddress().getAddress()) {
                n = (n << 8 | (b & 0xff)) & 0xffffffffL;
            }
            place = near(n % 14000 / 100.0 - 70, n / 14000 % 36000 / 100.0 - 180);
        } else {
            StubServer.send(e, 400, StubServer.error("id or lat and lon expected"));
            return;
        }
        if (place == null) {
            StubServer.send(e, 404, StubServer.error("location not found"));
            return;
        }
        String name = String.format(Locale.US, "Place %.2f%s %.2f%s", Math.abs(place.lat), place.lat < 0 ? "S" : "N", Math.abs(place.lon), place.lon < 0 ? "W" : "E");
        StubServer.send(e, 200, String.format(Locale.US, "{\"id\":\"%s\",\"name\":\"%s\",\"lat\":%.2f,\"lon\":%.2f,\"timeZone\":%d,\"digest\":\"%s\"}",
                place.id, name, place.lat, place.lon, Math.round(place.lon / 15), digest(place)));
    }
}

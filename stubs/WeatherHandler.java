package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * /weather?location=ID&request=current|forecast[&provider=P]: the weather of a place (see LocationHandler),
 * computed from its latitude, the season and the local solar time, as given by the provider asked ("stub" when none
 * is). An unknown place is a 404.
 */
final class WeatherHandler {
    private static final long HOUR_MS = 3600 * 1000L;

    /** Air temperature in °C: colder towards the poles and in the local winter, warmest at 15:00 solar time. */
    static double temperature(LocationHandler.Place place, long timeMs) {
        double dayOfYear = (timeMs / (24 * HOUR_MS)) % 365;
        double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365) * Math.signum(place.lat);
        double solarHour = ((timeMs % (24 * HOUR_MS)) / (double) HOUR_MS + place.lon / 15 + 24) % 24;
        double day = Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        return 28 - 0.4 * Math.abs(place.lat) + 12 * season * Math.abs(place.lat) / 90 + 5 * day;
    }

    static String moment(LocationHandler.Place place, long timeMs) {
        double t = temperature(place, timeMs);
        long hours = timeMs / HOUR_MS;
        int clouds = (int) Math.floorMod(place.id.hashCode() * 31L + hours, 4);
        return String.format(Locale.US, "{\"time\":\"%s\",\"temperature\":{\"value\":%.1f},\"pressure\":{\"value\":%d},"
                        + "\"wind\":{\"speed\":{\"value\":%d}},\"sky\":{\"clouds\":\"%s\"}}",
                StubServer.formatGmt(timeMs), t, 1013 - clouds * 4, 2 + clouds, new String[]{"clear", "fair", "partlyCloudy", "overcast"}[clouds]);
    }

    static void register(HttpServer server) {
        server.createContext("/weather", exchange -> StubServer.answer(exchange, WeatherHandler::handle));
    }

    private static void handle(HttpExchange e) throws IOException {
        Map<String, String> query = StubServer.query(e);
        String request = query.getOrDefault("request", "current");
        String provider = query.getOrDefault("provider", "stub");
        LocationHandler.Place place = LocationHandler.find(query.getOrDefault("location", ""));
        if (place == null) {
            StubServer.send(e, 404, StubServer.error("location not found"));
            return;
        }
        long now = System.currentTimeMillis();
        StringBuilder body = new StringBuilder();
        if ("forecast".equals(request)) {
            body.append("\"forecast\":{\"intervals\":[");
            long start = now / HOUR_MS * HOUR_MS;
            for (int i = 0; i < 24; i++) {
                body.append(i == 0 ? "" : ",").append(moment(place, start + i * HOUR_MS));
            }
            body.append("]}");
        } else if ("current".equals(request)) {
            body.append("\"current\":").append(moment(place, now));
        } else {
            StubServer.send(e, 400, StubServer.error("unknown request " + request));
            return;
        }
        StubServer.send(e, 200, String.format("{\"serverTime\":\"%s\",\"location\":{\"id\":\"%s\",\"digest\":{\"value\":\"%s\"}},\"provider\":\"%s\",%s}",
                StubServer.formatGmt(now), place.id, LocationHandler.digest(place), provider, body));
    }
}

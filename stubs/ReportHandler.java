package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /report with a JSON object of text values: a weather report of a user. It needs lat, lon,
 * utc_observed and cid (else 400); the answer names the place (see LocationHandler) and the report
 * id, a hash of the report.
 */
final class ReportHandler {
    private static final Pattern ENTRY = Pattern.compile("\"([^\"]*)\":\"([^\"]*)\"");

    static void register(HttpServer server) {
        server.createContext("/report", exchange -> StubServer.answer(exchange, ReportHandler::handle));
    }

    private static void handle(HttpExchange e) throws IOException {
        if (!"POST".equals(e.getRequestMethod())) {
            StubServer.send(e, 405, StubServer.error("POST expected"));
            return;
        }
        String body;
        try (InputStream in = e.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> report = new LinkedHashMap<>();
        Matcher m = ENTRY.matcher(body);
        while (m.find()) {
            report.put(m.group(1), m.group(2));
        }
        for (String key : new String[]{"lat", "lon", "utc_observed", "cid"}) {
            if (report.getOrDefault(key, "").isEmpty()) {
                StubServer.send(e, 400, StubServer.error(key + " missing"));
                return;
            }
        }
        LocationHandler.Place place = LocationHandler.near(Double.parseDouble(report.get("lat")), Double.parseDouble(report.get("lon")));
        StubServer.send(e, 200, "{\"id\":\"" + Integer.toHexString(report.hashCode()) + "\",\"place\":\"" + place.id
                + "\",\"observed\":\"" + report.get("utc_observed") + "\"}");
    }
}

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the radar tile server, which can't be had (stub server area "radar").
 * POST /radar/auth (form: login, password) gives {"access_token", "token_type", "expires_in"} for the
 * one account it knows (system properties stub.radar.login and stub.radar.password, by default
 * "radar" and "radar-password") and 401 for any other. A token is signed with a key made at start and
 * lasts an hour.
 * GET /radar/tiles/{z}/{x}/{y}?time=2024-05-01T12:00:00Z&id=LAYER with "Authorization: Bearer token" gives
 * a 256x256 PNG of precipitation computed from the tile's coordinates, the layer id and the time:
 * rain cells drifting east; 401 without a valid token, 400 "Invalid date format" for a bad time.
 */
public final class RadarHandler {
    static final int TILE_SIZE = 256;
    private static final long TOKEN_SECONDS = 3600;
    private static final byte[] KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    private RadarHandler() {
    }

    public static void register(HttpServer server) {
        server.createContext("/radar/auth", RadarHandler::auth);
        server.createContext("/radar/tiles/", RadarHandler::tile);
    }

    private static void auth(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String login = form.get("login");
        boolean known = System.getProperty("stub.radar.login", "radar").equals(login)
                && System.getProperty("stub.radar.password", "radar-password").equals(form.get("password"));
        if (!known) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = token(login, Instant.now().getEpochSecond() + TOKEN_SECONDS);
        String json = "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":" + TOKEN_SECONDS + "}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void tile(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !validToken(auth.substring(7))) {
            send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] parts = exchange.getRequestURI().getPath().substring("/radar/tiles/".length()).split("/");
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        int id, z, x, y;
        try {
            id = Integer.parseInt(query.getOrDefault("id", "0"));
            z = Integer.parseInt(parts[0]);
            x = Integer.parseInt(parts[1]);
            y = Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            send(exchange, 404, "text/plain", "No such tile".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (parts.length != 3 || z < 0 || z > 20 || x < 0 || y < 0 || x >= (1 << z) || y >= (1 << z)) {
            send(exchange, 404, "text/plain", "No such tile".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Instant time;
        try {
            time = Instant.parse(String.valueOf(query.get("time")));
        } catch (DateTimeParseException e) {
            send(exchange, 400, "text/plain", ("Invalid date format: " + query.get("time")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(render(id, z, x, y, time.getEpochSecond()), "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** Precipitation over the tile: each pixel's rain from its longitude and latitude at this time. */
    static BufferedImage render(int id, int z, int x, int y, long epochSecond) {
        BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB);
        double world = TILE_SIZE * Math.pow(2, z);
        double hours = epochSecond / 3600.0;
        for (int py = 0; py < TILE_SIZE; py++) {
            double my = Math.PI * (1 - 2 * (y * TILE_SIZE + py + 0.5) / world);
            double lat = Math.toDegrees(Math.atan(Math.sinh(my)));
            for (int px = 0; px < TILE_SIZE; px++) {
                double lon = (x * TILE_SIZE + px + 0.5) / world * 360 - 180;
                image.setRGB(px, py, color(rain(lon, lat, hours, id)));
            }
        }
        return image;
    }

    /** Rain in mm/h: cells a few degrees wide that drift east by 0.5 degree an hour. */
    static double rain(double lon, double lat, double hours, int id) {
        double u = Math.toRadians(lon - 0.5 * hours) * 12 + id;
        double v = Math.toRadians(lat) * 15;
        double field = Math.sin(u) * Math.cos(v) + 0.5 * Math.sin(2.3 * u + 1.7 * v + hours / 5);
        return Math.max(0, field - 0.6) * 20;
    }

    private static int color(double rain) {
        if (rain <= 0) {
            return 0;
        }
        int alpha = (int) Math.min(255, 90 + rain * 12);
        int rgb = rain < 2 ? 0x4fc3f7 : rain < 6 ? 0x1e88e5 : rain < 12 ? 0xfdd835 : 0xe53935;
        return alpha << 24 | rgb;
    }

    private static String token(String login, long expires) {
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString((login + ":" + expires).getBytes(StandardCharsets.UTF_8));
        return payload + "." + sign(payload);
    }

    private static boolean validToken(String token) {
        int dot = token.indexOf('.');
        if (dot < 0 || !sign(token.substring(0, dot)).equals(token.substring(dot + 1))) {
            return false;
        }
        String payload = new String(Base64.getUrlDecoder().decode(token.substring(0, dot)), StandardCharsets.UTF_8);
        long expires = Long.parseLong(payload.substring(payload.lastIndexOf(':') + 1));
        return Instant.now().getEpochSecond() < expires;
    }

    private static String sign(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * /showcase: the landscape showcase of the week of the request. Its version is the week number
 * since 2024-01-01; group g (id g) opens in week 4(g-1) and gets one landscape (id 100g+n) a week,
 * up to four. /l/ID/thumbnail.png: the landscape's thumbnail, one colour computed from its id.
 */
final class ShowcaseHandler {
    private static final long WEEK_MS = 7 * 24 * 3600 * 1000L;
    private static final long START_MS = 1704067200000L; // 2024-01-01T00:00:00Z

    static void register(HttpServer server) {
        server.createContext("/showcase", exchange -> StubServer.answer(exchange, ShowcaseHandler::handle));
        server.createContext("/l/", exchange -> StubServer.answer(exchange, ShowcaseHandler::thumbnail));
    }

    private static void thumbnail(HttpExchange e) throws IOException {
        String[] parts = e.getRequestURI().getPath().split("/");
        if (parts.length != 4 || !parts[2].matches("\\d+") || !"thumbnail.png".equals(parts[3])) {
            StubServer.send(e, 404, StubServer.error("no such landscape file"));
            return;
        }
        int id = Integer.parseInt(parts[2]);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int color = (id * 0x3a5f17) & 0xffffff;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        e.getResponseHeaders().set("Content-Type", "image/png");
        e.sendResponseHeaders(200, png.size());
        try (OutputStream out = e.getResponseBody()) {
            out.write(png.toByteArray());
        }
    }

    private static void handle(HttpExchange e) throws IOException {
        int week = (int) ((System.currentTimeMillis() - START_MS) / WEEK_MS);
        StringBuilder groups = new StringBuilder();
        for (int g = 1; 4 * (g - 1) <= week; g++) {
            groups.append(g == 1 ? "" : ",").append("{\"id\":").append(g).append(",\"landscapes\":[");
            int count = Math.min(4, week - 4 * (g - 1) + 1);
            for (int n = 1; n <= count; n++) {
                groups.append(n == 1 ? "" : ",").append("{\"id\":").append(100 * g + n).append("}");
            }
            groups.append("]}");
        }
        StubServer.send(e, 200, "{\"version\":" + week + ",\"groups\":[" + groups + "]}");
    }
}

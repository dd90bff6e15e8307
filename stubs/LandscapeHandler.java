package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the appdata server's landscape files (host appdata.ROOT_DOMAIN).
 * GET /landscape/{landscape}/{season}_{version}.zip gives the season's sprite tree as the app reads
 * it: {season}.bin, a JSON tree (root "{landscape}_{season}" holding "life" with the village's
 * parts: "ground" and, for each snow material part, a "body" and a "snow" image), and {season}.png,
 * its 32x16 texture: the season's ground colour on the left, snow white on the right.
 * 404 for another path or an unknown season.
 */
final class LandscapeHandler {
    private static final Pattern PATH = Pattern.compile("/landscape/([\\w./-]+)/(\\w+)_(\\d+)\\.zip");
    private static final List<String> SEASONS = List.of("spring", "summer", "autumn", "winter");
    private static final int[] GROUND_COLORS = {0x7cc04a, 0x3f8f2f, 0xc08a2e, 0xb8c4cc};
    private static final List<String> SNOW_PARTS = List.of("fenceBack", "tree", "fenceFront", "pond");

    private LandscapeHandler() {
    }

    static void register(HttpServer server) {
        server.createContext("/landscape/", exchange -> StubServer.answer(exchange, LandscapeHandler::handle));
    }

    private static void handle(HttpExchange e) throws IOException {
        Matcher m = PATH.matcher(e.getRequestURI().getPath());
        int season = m.matches() ? SEASONS.indexOf(m.group(2)) : -1;
        if (season == -1) {
            StubServer.send(e, 404, StubServer.error("not found"));
            return;
        }
        String name = m.group(2);
        String landscape = m.group(1).substring(m.group(1).lastIndexOf('/') + 1);
        StringBuilder parts = new StringBuilder("{\"name\":\"ground\",\"rect\":[0,0,16,16]}");
        for (String part : SNOW_PARTS) {
            parts.append(",{\"name\":\"").append(part).append("\",\"children\":[")
                    .append("{\"name\":\"body\",\"rect\":[0,0,16,16]},{\"name\":\"snow\",\"rect\":[16,0,16,16]}]}");
        }
        String tree = "{\"root\":{\"name\":\"" + landscape + "_" + name + "\",\"children\":[{\"name\":\"life\",\"children\":["
                + parts + "]}]}}";

        BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, x < 16 ? GROUND_COLORS[season] : 0xffffff);
            }
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name + ".bin"));
            out.write(tree.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry(name + ".png"));
            ImageIO.write(image, "png", out);
        }
        byte[] bytes = zip.toByteArray();
        e.getResponseHeaders().set("Content-Type", "application/zip");
        e.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = e.getResponseBody()) {
            body.write(bytes);
        }
    }
}

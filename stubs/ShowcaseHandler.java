package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

/**
 * /showcase: the landscape showcase of the week of the request. Its version is the week number
 * since 2024-01-01; group g (id g) opens in week 4(g-1) and gets one landscape (id 100g+n) a week,
 * up to four.
 */
final class ShowcaseHandler {
    private static final long WEEK_MS = 7 * 24 * 3600 * 1000L;
    private static final long START_MS = 1704067200000L; // 2024-01-01T00:00:00Z

    static void register(HttpServer server) {
        server.createContext("/showcase", exchange -> StubServer.answer(exchange, ShowcaseHandler::handle));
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

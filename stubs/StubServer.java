package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the app's own servers (weather, location info, ...), all on one local port: every
 * answer is computed from the request. Each area adds its handler class (static register(server))
 * and one line in start().
 * The app reaches it through its root domain setting ("localhost:PORT"): a request to
 * http://SERVER.localhost:PORT/PATH is answered by the handler of PATH, whatever SERVER is.
 * Standalone: java -cp target/stubs stubs.StubServer [port] (default 8080).
 */
public final class StubServer {
    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on [port] (0: a free one). */
    public static StubServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        WeatherHandler.register(server);
        LocationHandler.register(server);
        RadarHandler.register(server);
        ShowcaseHandler.register(server);
        RuConfigHandler.register(server);
        ReportHandler.register(server);
        CommentsHandler.register(server);
        LandscapeHandler.register(server);
        server.start();
        return new StubServer(server);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The root domain the app is to use to reach this server. */
    public String getRootDomain() {
        return "localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on http://localhost:" + server.getPort() + "/ (root domain " + server.getRootDomain() + ")");
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = i == -1 ? pair : pair.substring(0, i);
            String value = i == -1 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String error(String message) {
        return "{\"error\":\"" + message + "\"}";
    }

    static String formatGmt(long timeMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(timeMs));
    }

    /** Runs [handler], answering 500 with the message when it throws. */
    static void answer(HttpExchange exchange, HttpHandler handler) throws IOException {
        try {
            handler.handle(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, error(String.valueOf(e.getMessage())));
        }
    }
}

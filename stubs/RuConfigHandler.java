package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

/**
 * /ru_config_ru_locale.json, /ru_config_ru_home.json, /ru_config_ru_locale_ru_home.json: the
 * regional config, whose root_domain names the servers for a Russian locale ("ru.") and home
 * ("home."), under this server. There is none for others (/ru_config.json is a 404).
 */
final class RuConfigHandler {
    static void register(HttpServer server) {
        server.createContext("/ru_config", exchange -> StubServer.answer(exchange, RuConfigHandler::handle));
    }

    private static void handle(HttpExchange e) throws IOException {
        String path = e.getRequestURI().getPath();
        boolean locale = path.contains("_ru_locale");
        boolean home = path.contains("_ru_home");
        if (!path.endsWith(".json") || !locale && !home) {
            StubServer.send(e, 404, StubServer.error("no config " + path));
            return;
        }
        String domain = (home ? "home." : "") + (locale ? "ru." : "") + "localhost:" + e.getLocalAddress().getPort();
        StubServer.send(e, 200, "{\"root_domain\":\"" + domain + "\"}");
    }
}

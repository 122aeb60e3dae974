// Stand-in for the store's web server, which can't be reached here: serves a details page for
// each package in the catalogue that its caller gives (no version where it is ""), on
// 127.0.0.1. Stays out of the plugin's jar.
package market;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

public class StoreServer {
    private final HttpServer server;

    public StoreServer(Map<String, String> catalogue) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store/apps/details", exchange -> {
            String version = catalogue.get(exchange.getRequestURI().getQuery().substring(3));
            byte[] page = (version == null ? "Not found" : "<html><body><div>Details</div>" + (version.isEmpty() ? ""
                    : "<div itemprop=\"softwareVersion\"> " + version + " </div>") + "</body></html>").getBytes("UTF-8");
            exchange.sendResponseHeaders(version == null ? 404 : 200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
    }

    /** The address to put in momo.market.url: a package name appended to it gives its page. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
    }

    public void stop() {
        server.stop(0);
    }
}

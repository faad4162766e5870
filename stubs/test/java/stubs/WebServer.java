/*
 * Stand-in for the web app's server: on 127.0.0.1 at a free port, /api/v1/health answers the
 * status it is set to (200 unless started otherwise) and / a small page.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class WebServer implements AutoCloseable {
    private final HttpServer server;
    private volatile int healthStatus;

    public WebServer(int healthStatus) throws IOException {
        this.healthStatus = healthStatus;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/health", exchange -> answer(exchange, this.healthStatus, "{}"));
        server.createContext("/", exchange -> answer(exchange, 200, "<html><body>Worker</body></html>"));
        server.start();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void setHealthStatus(int status) {
        healthStatus = status;
    }

    /** The web app's address, e.g. http://127.0.0.1:41234/app */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

package licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the barcode engine's licence server, on this machine at the URL the engine
 * stand-in reports (pom property license.server.url). It issues no licence: every request is
 * answered with 403 and a short refusal text.
 */
public class LicenseServerStub implements AutoCloseable {

    private final HttpServer server;
    /** Requests answered so far. */
    public final AtomicInteger requests = new AtomicInteger();

    public LicenseServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = "licence refused".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

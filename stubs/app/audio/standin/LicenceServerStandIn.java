package app.audio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's licence and download server, which cannot be had. Listens on the
 * loopback address only. Every request under {@code /activation/} is refused with
 * {@code {"activated":false,"instance":null}}; {@code /version.txt} serves the version line given
 * at start, for the About dialog's version check.
 * <p>
 * Start: {@code java -cp <classes> app.audio.standin.LicenceServerStandIn <port> <version line>}.
 * The activation links in info.properties use port 18080.
 */
public final class LicenceServerStandIn {

    private static final String REFUSAL = "{\"activated\":false,\"instance\":null}";

    private LicenceServerStandIn() {
    }

    /**
     * Starts the stand-in on 127.0.0.1.
     *
     * @param port port to listen on
     * @param versionLine text served as the latest program version
     * @return the running server; {@code stop(0)} ends it
     * @throws IOException when the port cannot be bound
     */
    public static HttpServer start(int port, String versionLine) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/activation/", exchange -> {
            System.out.println("refused: " + exchange.getRequestURI());
            answer(exchange, "application/json", REFUSAL);
        });
        server.createContext("/version.txt", exchange -> answer(exchange, "text/plain", versionLine + "\n"));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * @param args the port and the version line, e.g. {@code 18080 1.1.0.0}
     * @throws IOException when the port cannot be bound
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: LicenceServerStandIn <port> <version line>");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Licence stand-in on http://127.0.0.1:" + args[0] + "/ (version " + args[1] + ")");
    }
}

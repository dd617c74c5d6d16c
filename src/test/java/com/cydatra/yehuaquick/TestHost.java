package com.cydatra.yehuaquick;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import novelapi.NovelApiServer;

/** The host's part: a server on loopback that the app's requests reach through the JVM's HTTP proxy setting. */
public class TestHost {

    /**
     * Resolved against the working directory of the test run.
     */
    public static final Path SAMPLE_BOOKS = Paths.get("stubs/novelapi/books.json");

    /** The novel API stand-in on the books of dataFile. */
    public static HttpServer startApi(Path dataFile) throws IOException {
        return proxyTo(NovelApiServer.start(0, dataFile));
    }

    /** A server that answers every request with the body that answer gives for its path. */
    public static HttpServer serve(Function<String, String> answer) throws IOException {
        // Loopback only, and port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer.apply(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return proxyTo(server);
    }

    private static HttpServer proxyTo(HttpServer server) {
        // Plain http requests to any host now reach this server, so the app's URLs stay unchanged;
        // https is not routed, and the newest server replaces earlier ones.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Runs the main looper, where xUtils calls back, until done or millis have passed; tells whether done. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs tasks posted to the main looper, where xUtils delivers its results.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            // Gives the request threads time to move on between checks.
            Thread.sleep(20);
        }
        return false;
    }
}

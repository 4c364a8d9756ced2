// Server replacement: stands in for the car-tracking service backend that can't be had. Plain JDK HTTP server,
// data in memory (Store), seeded from stubserver/seed.json; only the paths and parameters the app calls.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StubServer {
    /** One endpoint: answers a request with a body. */
    public interface Endpoint {
        Reply handle(Req req) throws Exception;
    }

    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String s) {
            return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply xml(String s) {
            return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String s, String charset) {
            return new Reply(200, "text/plain; charset=" + charset, s.getBytes(java.nio.charset.Charset.forName(charset)));
        }

        public static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String type, byte[] b) {
            return new Reply(200, type, b);
        }
    }

    private static StubServer local;

    final Store store;
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    public StubServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        Endpoints.registerAll(this);
    }

    /** Registers a path under the app's PATH ("v1/…"), PATH2 ("v2/…") or any other prefix; matched without case. */
    public void on(String path, Endpoint e) {
        endpoints.put(path.toLowerCase(Locale.ROOT), e);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Starts one replacement on a free loopback port (once per JVM) and points the app's server setting at it. */
    public static synchronized StubServer startLocal() throws IOException {
        if (local == null) {
            local = new StubServer(Store.fromSeed(), 0);
            local.start();
            System.setProperty("posonline.server", local.baseUrl());
        }
        return local;
    }

    public static Store store() {
        return local.store;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            Endpoint e = endpoints.get(req.path.toLowerCase(Locale.ROOT));
            if (e == null) {
                reply = new Reply(404, "text/plain", ("no such path: " + req.path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (store) {
                    reply = e.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // one request a connection: the app's HTTP clients reuse pooled connections that may have gone stale
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Start command: java stubserver.StubServer [port] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        StubServer s = new StubServer(Store.fromSeed(), port);
        s.start();
        System.out.println("server replacement on " + s.baseUrl());
    }
}

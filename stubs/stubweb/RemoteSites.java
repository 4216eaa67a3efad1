// Local replacement of every remote web site the app reads: an HTTP server on 127.0.0.1 that answers for them, and a JVM-wide redirect of http/https URLs to it.
package stubweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server answers for host H and path P at http://127.0.0.1:port/H/P. Once started, every http and
 * https URL the app opens for a remote host is sent there, so the app's code and URLs stay as they are.
 * Loopback URLs go to their own address unchanged; other protocols (jar:, file:) are left alone.
 */
public final class RemoteSites {

    /** Set once a server runs, so a copy of this class in another class loader (a Robolectric sandbox) reuses it. */
    private static final String PORT_PROPERTY = "stubweb.port";

    private static int port;

    private RemoteSites() {
    }

    /** Starts the server and installs the redirect, once per JVM, and returns the server's port. */
    public static synchronized int start() {
        if (port != 0) {
            return port;
        }
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) {
            port = Integer.parseInt(running);
            return port;
        }
        try {
            Sites sites = new Sites(readData());
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> serve(sites, exchange));
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stubweb");
                thread.setDaemon(true);
                return thread;
            }));
            // The server's dispatcher thread takes the daemon flag of the thread that starts it, so a
            // daemon thread starts it and the server never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            port = server.getAddress().getPort();
            // URLs made before the factory is installed keep the JDK's own handlers; a URL built with
            // one of them as context inherits its handler, so the redirect can still open real connections.
            URL http = new URL("http://127.0.0.1/");
            URL https = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol ->
                    "http".equals(protocol) || "https".equals(protocol) ? new Redirect(http, https) : null);
            System.setProperty(PORT_PROPERTY, String.valueOf(port));
            return port;
        } catch (IOException | JSONException | InterruptedException e) {
            throw new IllegalStateException("stubweb could not start: " + e, e);
        }
    }

    /** The replacement's address for a URL: the URL itself for loopback. */
    public static String local(URL u) {
        String host = u.getHost().toLowerCase(Locale.ROOT);
        if (host.equals("127.0.0.1") || host.equals("localhost")) {
            return u.toString();
        }
        return "http://127.0.0.1:" + port + "/" + host + encode(u.getFile().isEmpty() ? "/" : u.getFile());
    }

    /** Percent-encodes what may not stand raw in a request line (the app puts search terms in URLs unencoded). */
    private static String encode(String file) {
        StringBuilder out = new StringBuilder();
        for (byte c : file.getBytes(StandardCharsets.UTF_8)) {
            if (c > ' ' && c < 127 && "\"<>\\^`{|}[]".indexOf(c) < 0) {
                out.append((char) c);
            } else {
                out.append(String.format("%%%02X", c & 0xff));
            }
        }
        return out.toString();
    }

    private static final class Redirect extends URLStreamHandler {
        private final URL http;
        private final URL https;

        Redirect(URL http, URL https) {
            this.http = http;
            this.https = https;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            String target = local(u);
            return new URL(target.startsWith("https:") ? https : http, target).openConnection(Proxy.NO_PROXY);
        }
    }

    private static JSONObject readData() throws IOException, JSONException {
        try (InputStream in = RemoteSites.class.getResourceAsStream("sites.json")) {
            if (in == null) {
                throw new FileNotFoundException("stubweb/sites.json is not on the class path");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void serve(Sites sites, HttpExchange exchange) throws IOException {
        Sites.Answer answer;
        try {
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String rest = slash < 0 ? "/" : path.substring(slash);
            answer = sites.answer(exchange.getRequestMethod(), host, rest,
                    query(exchange.getRequestURI().getRawQuery()), exchange.getRequestBody().readAllBytes());
        } catch (JSONException | RuntimeException e) {
            answer = new Sites.Answer(500, "text/plain; charset=utf-8", e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}

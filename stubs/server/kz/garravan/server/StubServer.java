/*
 * Stand-in for the app's backend. The real backend cannot be had, so this small server answers
 * every endpoint the app's REST clients call (the URL layout is the one in
 * src/main/res/values/api.xml), plus the geocoder and static-map URLs and the uploaded images
 * under base_uri. It keeps all data in memory; only the fixed reference data (options, car brands
 * and models, regions with cities, event categories, the geocoder's place list) is read from
 * stubs/server/reference-data.json. Members, routes, messages and everything else are created
 * only through the app's own calls.
 *
 * Standalone (from the project directory):
 *   javac -d /tmp/stub-server -cp <gson-2.3.1.jar> $(find stubs/server -name '*.java')
 *   java -cp /tmp/stub-server:<gson-2.3.1.jar> kz.garravan.server.StubServer [port]
 * In-process:  StubServer.start(); ... StubServer.stop();   (StubServer.reset() drops all data;
 *              a server already running in the JVM is reused, whichever class loader started it)
 * The port comes from the argument, else the system property "stub.server.port", else the
 * port of api_base_uri in api.xml, else 18080.
 */
package kz.garravan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;

    /**
     * The running server is registered in the system properties as {port, stop, reset}
     * (an Object[] of JDK types), so code loaded by another class loader in the same JVM (a
     * Robolectric sandbox, the start runner) finds it and does not start a second one.
     */
    private static final String REGISTRY = "kz.garravan.server.StubServer.running";

    private static StubServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final List<Route> routes = new ArrayList<Route>();

    /** Starts the server on the configured port (see the header); returns the port. */
    public static int start() throws IOException {
        return start(configuredPort());
    }

    /** Starts the server unless one already runs in this JVM; returns the port it listens on. */
    public static int start(int port) throws IOException {
        synchronized (REGISTRY.intern()) {
            Object[] entry = registered();
            if (entry != null) {
                return (Integer) entry[0];
            }
            final StubServer server = new StubServer(port);
            running = server;
            System.getProperties().put(REGISTRY, new Object[]{server.http.getAddress().getPort(), new Runnable() {
                @Override
                public void run() {
                    server.http.stop(0);
                    server.executor.shutdownNow();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    server.store.clear();
                }
            }});
            return server.http.getAddress().getPort();
        }
    }

    public static void stop() {
        synchronized (REGISTRY.intern()) {
            Object[] entry = registered();
            if (entry != null) {
                ((Runnable) entry[1]).run();
                System.getProperties().remove(REGISTRY);
            }
            running = null;
        }
    }

    /** Drops every member and everything members made; the reference data stays. */
    public static void reset() {
        down(false);
        Object[] entry = registered();
        if (entry != null) {
            ((Runnable) entry[2]).run();
        }
    }

    /**
     * While down, every call is answered 503 (Service Unavailable), as by a backend out of service;
     * the data stays. Kept in a system property, so a server started by another class loader in this
     * JVM goes down too.
     */
    public static void down(boolean down) {
        System.setProperty("stub.server.down", String.valueOf(down));
    }

    public static boolean isRunning() {
        return registered() != null;
    }

    /** The store of a server started by this class loader (null otherwise), for tests. */
    public static synchronized Store store() {
        return running == null || !isRunning() ? null : running.store;
    }

    private static Object[] registered() {
        Object entry = System.getProperties().get(REGISTRY);
        return entry instanceof Object[] ? (Object[]) entry : null;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + port + "/");
    }

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        store = new Store(ReferenceData.load());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        new AccountEndpoints(store).register(this);
        new ProfileEndpoints(store).register(this);
        new RouteEndpoints(store).register(this);
        new RequestEndpoints(store).register(this);
        new MessageEndpoints(store).register(this);
        new EventEndpoints(store).register(this);
        new GeoEndpoints(store).register(this);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        http.start();
    }

    /** What an endpoint does with one call. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, Pattern path, boolean auth, Handler handler) {
            this.method = method;
            this.path = path;
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** An endpoint that needs the member's token (401 without a valid one). */
    void on(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), true, handler));
    }

    /** An endpoint open to anyone (sign-in, registration, geocoder, images). */
    void open(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), false, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            if (Boolean.getBoolean("stub.server.down")) {
                call.error(503, "Out of service");
                return;
            }
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (!route.method.equals(method)) {
                    continue;
                }
                call.setMatch(m);
                if (route.auth) {
                    synchronized (store) {
                        Store.Member member = store.memberByToken(call.query("token"));
                        if (member == null) {
                            call.error(401, "Invalid or missing token");
                            return;
                        }
                        member.lastVisit = new java.util.Date();
                        call.setMember(member);
                    }
                }
                synchronized (store) {
                    route.handler.handle(call);
                }
                if (!call.isAnswered()) {
                    call.text("ok");
                }
                return;
            }
            call.error(pathKnown ? 405 : 404, "No endpoint " + method + " " + path);
        } catch (ApiException e) {
            call.error(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            call.error(500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Reads the port of api_base_uri from api.xml, when the file can be found. */
    static int configuredPort() {
        String prop = System.getProperty("stub.server.port");
        if (prop != null && prop.trim().length() > 0) {
            return Integer.parseInt(prop.trim());
        }
        File apiXml = ReferenceData.findFile("src/main/res/values/api.xml");
        if (apiXml != null) {
            try {
                String xml = new String(Files.readAllBytes(apiXml.toPath()), Charset.forName("UTF-8"));
                Matcher m = Pattern.compile("name=\"api_base_uri\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(xml);
                if (m.find()) {
                    return Integer.parseInt(m.group(1));
                }
            } catch (IOException e) {
                // falls back to the default port
            }
        }
        return DEFAULT_PORT;
    }

    /** Thrown by endpoints to answer with an HTTP error status. */
    static class ApiException extends RuntimeException {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static ApiException notFound(String what) {
        return new ApiException(404, what + " not found");
    }

    static ApiException forbidden(String what) {
        return new ApiException(403, what);
    }

    static ApiException badRequest(String what) {
        return new ApiException(400, what);
    }
}

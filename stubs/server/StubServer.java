/*
 * Backend stand-in (see README.md): one small HTTP server on the JDK's com.sun.net.httpserver that
 * plays both the app's backend (the URLs that the "rest" stand-in hands out) and the payment SDK's
 * server (the hosts of pelravik.ApiEnvironment). Its state lives in memory, seeded from data.json
 * beside this file; every answer is computed from that state and the request.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The settings that point the app ("rest" stand-in) and the SDK (ApiEnvironment) at a server. */
    public static final String APP_URL_PROPERTY = "breleven.api.url";
    public static final String PAYMENT_URL_PROPERTY = "valdano.api.url";

    /** One handler per path: it reads the request and answers from the state. */
    public interface Route {
        void handle(Request request) throws IOException;
    }

    public final JsonObject state;
    private final HttpServer http;

    private StubServer(HttpServer http, JsonObject state) {
        this.http = http;
        this.state = state;
    }

    /** Starts on 127.0.0.1 and the given port (0: a free one), seeded from stubs/server/data.json. */
    public static StubServer start(int port) throws IOException {
        Path data = Path.of(System.getProperty("user.dir"), "stubs", "server", "data.json");
        JsonObject state = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        StubServer server = new StubServer(http, state);
        AppApi.register(server);
        PaymentApi.register(server);
        http.start();
        return server;
    }

    /** Starts on a free port and points both settings at it. */
    public static StubServer startAndPointSettings() throws IOException {
        StubServer server = start(0);
        System.setProperty(APP_URL_PROPERTY, server.baseUrl());
        System.setProperty(PAYMENT_URL_PROPERTY, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Route route) {
        http.createContext(path, exchange -> {
            try {
                synchronized (state) {
                    route.handle(new Request(exchange));
                }
            } catch (RuntimeException e) {
                new Request(exchange).reply(500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** One exchange: its method, path, headers, query and body parameters, and the reply. */
    public static final class Request {
        public final HttpExchange exchange;
        private String body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        public String path() {
            return exchange.getRequestURI().getPath();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String body() throws IOException {
            if (body == null) body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            return body;
        }

        /** The query parameters, then the form parameters of the body. */
        public Map<String, String> params() throws IOException {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body(), params);
            return params;
        }

        public JsonObject json() throws IOException {
            return JsonParser.parseString(body()).getAsJsonObject();
        }

        public void reply(int status, String contentType, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void replyJson(int status, JsonObject json) throws IOException {
            reply(status, "application/json", json.toString());
        }

        private static void parseForm(String form, Map<String, String> into) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs the stand-in alone: StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }
}

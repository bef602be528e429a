/*
 * Stand-in for the app's own web API server (privacy and crash reports, statistics, store hot
 * words, the user agreement and privacy policy pages). A small HTTP server on 127.0.0.1 at a free
 * port; the app finds it through the setting evlerio.server.url. It records every request.
 */
package com.evlerio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppApiServer {
    /** One request as received: path without the leading "/", query, body and decoded form. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> form;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.form = parseForm(body != null && body.contains("=") && !body.startsWith("[") && !body.startsWith("{") ? body : query);
        }
    }

    /** Hot words served by store/hotwords: word and book id; tests may replace them. */
    public final List<String[]> hotWords = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private HttpServer server;

    public AppApiServer() {
        hotWords.add(new String[] {"三体", "40001"});
        hotWords.add(new String[] {"平凡的世界", "40002"});
        hotWords.add(new String[] {"活着", "40003"});
    }

    /** Starts the server and returns its base URL, ending with "/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The requests received so far for path (all when path is null). */
    public List<Request> received(String path) {
        List<Request> result = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (path == null || path.equals(request.path)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        String body = read(exchange.getRequestBody());
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body);
        synchronized (requests) {
            requests.add(request);
        }
        int code = 200;
        String type = "application/json";
        String answer;
        if ((path.startsWith("privacy/") || path.startsWith("stats/")) && "POST".equals(request.method)) {
            answer = "{\"status\":0}";
        } else if (path.equals("store/hotwords")) {
            StringBuilder items = new StringBuilder();
            String storeType = request.form.getOrDefault("type", "2");
            for (String[] word : hotWords) {
                items.append(items.length() == 0 ? "" : ",").append("{\"word\":\"").append(word[0])
                        .append("\",\"book_id\":\"").append(word[1]).append("\",\"type\":").append(storeType).append('}');
            }
            answer = "{\"status\":0,\"items\":[" + items + "]}";
        } else if (path.equals("agreement.html") || path.equals("privacy.html")) {
            type = "text/html";
            String title = path.equals("agreement.html") ? "User agreement" : "Privacy policy";
            answer = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>The terms of the reader app.</p></body></html>";
        } else {
            code = 404;
            answer = "{\"status\":404}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Runs the server alone for a manual try, until the process is stopped. */
    public static void main(String[] args) throws Exception {
        System.out.println("app web API stand-in at " + new AppApiServer().start());
        Thread.currentThread().join();
    }
}

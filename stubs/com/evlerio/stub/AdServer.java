/*
 * Stand-in for the ad service (its schedule, log and picture hosts), not the real service: a small
 * HTTP server on 127.0.0.1 that answers a schedule request with one full-screen ad for the requested
 * book, records every form posted to it, and serves a plain placeholder picture. The ad SDK reaches it
 * through the setting (system property) ad.server.url, which start() returns.
 */
package com.evlerio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.miui.ad.proto.AdBlockerInfo;
import com.xiaomi.miui.ad.proto.AdCell;
import com.xiaomi.miui.ad.proto.AdSchedule;
import com.xiaomi.miui.ad.proto.ClientInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdServer {
    private final List<String> schedulePosts = new CopyOnWriteArrayList<String>();
    private final List<String> logPosts = new CopyOnWriteArrayList<String>();
    private volatile boolean noAds = false;
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1 and returns the base URL for ad.server.url. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/schedule", exchange -> {
            String form = readForm(exchange);
            schedulePosts.add(form);
            reply(exchange, 200, "application/json", schedule(exchange, parse(form)).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/log", exchange -> {
            logPosts.add(readForm(exchange));
            reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/pic/", exchange -> reply(exchange, 200, "image/png", picture()));
        server.createContext("/landing/", exchange -> reply(exchange, 200, "text/html",
                "<html><body>Ad landing page</body></html>".getBytes(StandardCharsets.UTF_8)));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** When set, the schedule answer carries no cells and a blocker that allows no ad type. */
    public void setNoAds(boolean noAds) {
        this.noAds = noAds;
    }

    /** The URL-decoded forms posted to {base}schedule. */
    public List<String> getSchedulePosts() {
        return schedulePosts;
    }

    /** The URL-decoded forms posted to {base}log. */
    public List<String> getLogPosts() {
        return logPosts;
    }

    private String schedule(HttpExchange exchange, Map<String, String> form) {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        ClientInfo.Client client;
        try {
            client = ClientInfo.Client.parseFrom(decode(form.get("c")));
        } catch (IOException e) {
            return "{\"status\":\"error\"}";
        }
        AdCell.AdType adType = AdCell.AdType.valueOf(form.get("at"));
        AdSchedule.Schedule.Builder schedule = AdSchedule.Schedule.newBuilder()
                .setAdType(adType).setMedia(client.getMedia()).setBookInfo(client.getBookInfo());
        AdBlockerInfo.Blocker.Builder blocker = AdBlockerInfo.Blocker.newBuilder()
                .setEvlerioFullScreenAdAvailable(!noAds).setCanEvlerioFullScreenAdDownloadInUnWifi(!noAds);
        if (!noAds) {
            String adId = "ad1";
            schedule.addAdCells(AdCell.Cell.newBuilder()
                    .setAdId(adId).setAdType(adType)
                    .setPicUrl(base + "pic/" + adId + ".png")
                    .setPriority(3000)
                    .setExpiredTime(System.currentTimeMillis() + 24 * 3600 * 1000L)
                    .setEvlerioFullScreenAdContent(AdCell.EvlerioFullScreenAdContent.newBuilder()
                            .setAdId(adId).setAdType(adType)
                            .setRedirectUrl(base + "landing/" + adId)
                            .setClickAreaType(AdCell.ClickAreaType.Rect)
                            .setClickAreaRestrict("{\"clickAreaX\":0,\"clickAreaY\":0,\"clickAreaWidth\":100,\"clickAreaHeight\":100}")
                            .setSessionTag("s1")));
        }
        return "{\"status\":\"ok\",\"data\":\"" + encode(schedule.build().toByteArray())
                + "\",\"blo\":\"" + encode(blocker.build().toByteArray()) + "\"}";
    }

    private static String encode(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** The SDK's Base64 carries line breaks: they are dropped before decoding. */
    private static byte[] decode(String data) {
        return Base64.getUrlDecoder().decode(data.replaceAll("\\s", ""));
    }

    private static String readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return URLDecoder.decode(body, "UTF-8");
    }

    /** Splits a decoded form at '&' and '='; Base64 values hold neither. */
    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return fields;
    }

    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(108, 192, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, 0x3366CC);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Ad server stand-in at " + new AdServer().start());
    }
}

// Stand-in for the payment (billing) web API that the recharge screens call. It runs on
// 127.0.0.1; the app finds it through the system property "payment.server.url". It creates orders
// and records every request, but it never takes or reports a payment: every order stays unpaid.
// The voucher charge is refused (server code 1994). Run alone: java ... BillingServer [port]
package com.xiaomi.payment.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingServer {
    private static final String MERCHANT = "billing-stand-in";

    private HttpServer mServer;
    private String mBaseUrl;
    private final AtomicInteger mOrderCount = new AtomicInteger();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Every order made, by id, with its request; none is ever paid. */
    private final Map<String, Map<String, String>> mOrders = Collections.synchronizedMap(
            new LinkedHashMap<String, Map<String, String>>());

    /** Starts on a free port (0) or the given one and returns the base URL, ending in "/". */
    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The requests received, each as "path?form". */
    public List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String form = read(exchange.getRequestBody());
        mRequests.add(path + "?" + form);
        Map<String, String> params = parse(form);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (path.startsWith("pay/")) {
            String id = path.substring(4);
            String page = "<html><body><p>Order " + id + (mOrders.containsKey(id)
                    ? ": waiting for payment. This stand-in takes no payments." : ": unknown.") + "</p></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page);
            return;
        } else if (path.equals("recharge/voucher")) {
            reply.put("errcode", 1994);
            reply.put("errDesc", "This voucher cannot be used.");
        } else if (path.equals("recharge/bankcard") && isEmpty(params.get("userBankId"))) {
            reply.put("errcode", 1997);
            reply.put("errDesc", "No bank card is bound to this account.");
        } else if (path.equals("recharge/alipay") || path.equals("recharge/tenpay") || path.equals("recharge/bankcard")
                || path.startsWith("recharge/msg/")) {
            String id = newOrder(params);
            reply.put("errcode", 200);
            reply.put("chargeOrderId", id);
            addOrderFields(path, id, params, reply);
        } else {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", toJson(reply));
    }

    private String newOrder(Map<String, String> params) {
        String id = "CO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + mOrderCount.incrementAndGet();
        mOrders.put(id, params);
        return id;
    }

    private void addOrderFields(String path, String id, Map<String, String> params, Map<String, Object> reply) {
        String fee = params.get("chargeFee");
        boolean app = "true".equals(params.get("isApk"));
        if (path.equals("recharge/alipay")) {
            reply.put("orderInfo", app ? "partner=\"" + MERCHANT + "\"&out_trade_no=\"" + id + "\"&total_fee=\"" + fee + "\"" : "");
            reply.put("url", mBaseUrl + "pay/" + id);
        } else if (path.equals("recharge/tenpay")) {
            reply.put("orderInfo", app ? "{\"token_id\":\"" + id + "\",\"bargainor_id\":\"" + MERCHANT + "\"}" : "");
            reply.put("url", mBaseUrl + "pay/" + id);
        } else if (path.equals("recharge/msg/mobile")) {
            reply.put("merId", MERCHANT);
            reply.put("goodsId", params.get("payId"));
            reply.put("orderId", id);
            reply.put("merDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
            reply.put("amount", fee);
            reply.put("merPriv", params.get("userId"));
            reply.put("expand", "");
            reply.put("goodsInf", "Mibi");
        } else if (path.equals("recharge/msg/apitelecom")) {
            reply.put("messageContent", "MIBI " + params.get("payId") + " " + id);
            reply.put("senderNumber", "1065900" + params.get("payId"));
        } else if (path.startsWith("recharge/msg/")) {
            reply.put("smsMessage", "MIBI " + params.get("payId") + " " + id);
            reply.put("smsNumber", "1066900" + params.get("payId"));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String toJson(Map<String, Object> map) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append(quote(entry.getKey())).append(':');
            Object value = entry.getValue();
            json.append(value instanceof Number ? value.toString() : quote(String.valueOf(value)));
        }
        return json.append('}').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        BillingServer server = new BillingServer();
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}

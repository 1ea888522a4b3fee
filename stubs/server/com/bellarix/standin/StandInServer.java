// Stand-in for the app's backend server (used by tests and the start command): the HTTP server, the router and the test hooks.
package com.bellarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in backend: {@code POST /bbq.php?mod=M&ac=A&cmdcode=N} with a JSON body (also on {@code /} and
 * {@code /mobile.php}), the Qiniu stand-in's {@code POST /upload} and {@code GET /media/NAME}. State lives in memory
 * per instance, seeded from {@code standin-seed.json}.
 */
public final class StandInServer {
    interface Handler { JsonObject run(Call c); }

    private record Route(boolean session, Handler handler) {}

    /** One API call: the request as the handlers see it. */
    static final class Call {
        JsonObject body = new JsonObject();
        Map<String, String> query = new HashMap<>();
        Map<String, Multipart.Part> parts = new HashMap<>();
        JsonObject user;
        String sid, newSid;

        JsonObject me() {
            if (user == null) throw J.err(501, "请先登录");
            return user;
        }
        long uid() { return J.l(me(), "uid"); }
        String s(String k) { return J.s(body, k); }
        long l(String k) { return J.l(body, k); }
        int i(String k) { return J.i(body, k); }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private volatile CountDownLatch uploadGate;
    final Store store;

    private StandInServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.store = new Store("127.0.0.1:" + http.getAddress().getPort());
        AccountApi.register(this);
        FeedsApi.register(this);
        HubApi.register(this);
        MineOfficeApi.register(this);
        GiftApi.register(this);
        AttentionApi.register(this);
    }

    /** Starts a server on 127.0.0.1 ({@code port} 0 = a free port), with the seed loaded. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        StandInServer s = new StandInServer(http, pool);
        http.createContext("/", s::handle);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String root() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.root());
        Thread.currentThread().join();
    }

    // ---- test hooks (what a phone or an operator would see) ----

    /** Forgets all changes: the state is the seed again. */
    public void reset() { releaseUploads(); synchronized (store) { store.reset(); } }

    /** The last code issued by yzxsmsyzcode 39 for that mobile, or null. */
    public String smsCode(String mobile) { synchronized (store) { return store.smsCode(mobile); } }

    /** The last code minted by getinvitationcode 33 for that baby, or null. */
    public String invitationCode(long baobaouid) { synchronized (store) { return store.lastInvite.get(baobaouid); } }

    /** A copy of the stored user (by username, else by mobile), with its baby links under "gx"; or null. */
    public JsonObject user(String username) { synchronized (store) { return store.record(store.userByLogin(username)); } }

    public JsonObject userByUid(long uid) { synchronized (store) { return store.record(store.users.get(uid)); } }

    /** A copy of a stored baby with its links under "gx", or null. */
    public JsonObject baby(long uid) { synchronized (store) { return store.babyRecord(uid); } }

    /** The pending and settled attention requests (follow: no classid; join a class: classid), copied. */
    public List<JsonObject> attentionRequests() { synchronized (store) { return store.requests.stream().map(JsonObject::deepCopy).toList(); } }

    /** A copy of a stored feed (with its current counts), or null. */
    public JsonObject feed(String guid) {
        synchronized (store) { JsonObject f = store.feeds.get(guid); return f == null ? null : store.feedOut(f, 0); }
    }

    /** The guid of the newest live (not deleted) feed with exactly this text, or null. */
    public String findFeed(String content) {
        synchronized (store) {
            String guid = null;
            for (JsonObject f : store.feeds.values())
                if (content.equals(J.s(f, "content")) && J.i(f, "flag") != 1) guid = J.s(f, "guid");
            return guid;
        }
    }

    /** The push token last sent by mod_token 57 for that user, or null. */
    public String pushToken(long uid) { synchronized (store) { return store.pushTokens.get(uid); } }
    /** Copies of the mine/office area's records: addresses, feedbacks, blogs, leaves, futures. */
    public JsonArray mine(String what) { synchronized (store) { return store.mine(what).deepCopy(); } }
    /** A copy of a stored order (ld/order 26, gift/ktqzb 22, gift/ktbook 71) with its status, or null. */
    public JsonObject order(String orderid) {
        synchronized (store) { JsonObject o = store.orders.get(orderid); return o == null ? null : o.deepCopy(); }
    }

    /** The texts sent by yzxsendcontent 38 to that mobile, oldest first. */
    public List<String> sentSms(String mobile) { synchronized (store) { return store.sentSms(mobile); } }

    /** Holds media uploads until {@link #releaseUploads()}, as a slow network would. */
    public void holdUploads() { uploadGate = new CountDownLatch(1); }

    public void releaseUploads() {
        CountDownLatch gate = uploadGate;
        uploadGate = null;
        if (gate != null) gate.countDown();
    }

    // ---- routing ----

    void on(String mod, String ac, boolean session, Handler h) { routes.put(mod + "/" + ac, new Route(session, h)); }

    private void handle(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                byte[] data = store.media.get(path.substring(7));
                if (data == null) throw J.err(404, "no such media");
                send(ex, 200, Store.contentType(path), data);
            } else if (path.equals("/upload")) {
                CountDownLatch gate = uploadGate;
                if (gate != null) gate.await(10, java.util.concurrent.TimeUnit.SECONDS);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (!Multipart.is(ct)) throw J.err(100, "multipart/form-data expected");
                Map<String, Multipart.Part> parts = Multipart.parse(ct, body);
                Multipart.Part file = parts.get("file");
                if (file == null) throw J.err(100, "file part missing");
                Multipart.Part key = parts.get("key");
                sendJson(ex, 200, store.upload(file.data, key == null ? null : key.text(), file.filename));
            } else if (path.equals("/") || path.equals("/bbq.php") || path.equals("/mobile.php") || path.equals("/mh.php")) {
                api(ex, body);
            } else {
                throw J.err(404, "not found: " + path);
            }
        } catch (J.ApiError e) {
            sendError(ex, 400, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, 500, "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, byte[] body) throws IOException {
        Call c = new Call();
        c.query = query(ex.getRequestURI().getRawQuery());
        Route r = routes.get(c.query.get("mod") + "/" + c.query.get("ac"));
        if (r == null) throw J.err(404, "unknown endpoint mod=" + c.query.get("mod") + "&ac=" + c.query.get("ac"));
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (Multipart.is(ct)) {
            c.parts = Multipart.parse(ct, body);
            for (Multipart.Part p : c.parts.values()) if (p.filename == null) c.body.addProperty(p.name, p.text());
        } else if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) { // a web view's POST
            for (Map.Entry<String, String> e : query(new String(body, StandardCharsets.UTF_8)).entrySet())
                c.body.addProperty(e.getKey(), e.getValue());
        } else {
            c.body = parseBody(new String(body, StandardCharsets.UTF_8));
        }
        JsonObject out;
        synchronized (store) {
            c.sid = sessionId(ex.getRequestHeaders().get("Cookie"));
            c.user = c.sid == null ? null : store.users.get(store.sessions.get(c.sid));
            if (r.session()) c.me();
            out = r.handler().run(c);
        }
        if (out.has("html")) { // a page for the app's web views
            send(ex, 200, "text/html; charset=utf-8", J.s(out, "html").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!out.has("res")) out.addProperty("res", 1);
        if (!out.has("cmdcode") && c.query.get("cmdcode") != null) out.addProperty("cmdcode", c.query.get("cmdcode"));
        if (c.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "bbgsid=" + c.newSid);
        sendJson(ex, 200, out);
    }

    private String sessionId(List<String> cookies) {
        String found = null;
        if (cookies == null) return null;
        for (String header : cookies)
            for (String pair : header.split(";")) {
                pair = pair.trim();
                if (pair.startsWith("bbgsid=") && store.sessions.containsKey(pair.substring(7))) found = pair.substring(7);
            }
        return found;
    }

    static JsonObject parseBody(String text) {
        text = text.trim();
        if (text.isEmpty() || text.equals("null") || text.equals("\"\"")) return new JsonObject();
        JsonElement e;
        try {
            e = JsonParser.parseString(text);
        } catch (RuntimeException bad) {
            throw J.err(100, "body is not JSON");
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) return parseBody(e.getAsString());
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void sendError(HttpExchange ex, int status, int code, String message) {
        try {
            sendJson(ex, status, J.o("code", code, "message", message));
        } catch (IOException ignored) {
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}

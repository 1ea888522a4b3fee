// Stand-in for the app's backend server (used by tests and the start command): JSON helpers and the error type.
package com.bellarix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class J {
    private J() {}

    /** A business error: HTTP 400 with {"code":N,"message":"..."}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    static ApiError err(int code, String message) { return new ApiError(code, message); }

    /** Builds an object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object v : items) a.add(el(v));
        return a;
    }

    static boolean has(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull(); }

    /** String value (numbers are given as text), or null. */
    static String s(JsonObject o, String k) {
        if (!has(o, k)) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String k, String def) { String v = s(o, k); return v == null ? def : v; }

    static boolean empty(String v) { return v == null || v.isEmpty(); }

    /** Number value (text that holds a number counts), else 0. */
    static long l(JsonObject o, String k) {
        String v = s(o, k);
        if (empty(v)) return 0;
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) {
            try { return (long) Double.parseDouble(v.trim()); } catch (NumberFormatException e2) { return 0; }
        }
    }

    static int i(JsonObject o, String k) { return (int) l(o, k); }

    static JsonArray a(JsonObject o, String k) {
        if (has(o, k) && o.get(k).isJsonArray()) return o.getAsJsonArray(k);
        JsonArray a = new JsonArray();
        if (o != null) o.add(k, a);
        return a;
    }

    static boolean contains(JsonArray a, long v) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsLong() == v) return true;
        return false;
    }

    /** A copy of the named fields that are present. */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k).deepCopy());
        return o;
    }

    static void putAll(JsonObject to, JsonObject from) {
        for (String k : from.keySet()) to.add(k, from.get(k).deepCopy());
    }

    static void def(JsonObject o, String k, Object v) { if (!has(o, k)) o.add(k, el(v)); }

    static long now() { return java.time.Instant.now().getEpochSecond(); }

    /** A plain HTML page for the app's web views (sent as such when a handler returns it). */
    static JsonObject page(String title, String body) {
        return o("html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n" + body + "\n</body></html>\n");
    }

    /** A link whose click hands {action, para} to the app's bridge (window.client.onAppFunc), as the pages' scripts do. */
    static String command(String label, String action, JsonObject para) {
        String data = o("action", action, "para", para.toString()).toString();
        return "<a class=\"cmd\" href=\"javascript:void(0)\" data-cmd=\"" + esc(data)
                + "\" onclick=\"window.client.onAppFunc(this.getAttribute('data-cmd'))\">" + esc(label) + "</a>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

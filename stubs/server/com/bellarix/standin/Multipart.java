// Stand-in for the app's backend server (used by tests and the start command): a small multipart/form-data parser.
package com.bellarix.standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

final class Multipart {
    private Multipart() {}

    static final class Part {
        final String name, filename, contentType;
        final byte[] data;
        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name; this.filename = filename; this.contentType = contentType; this.data = data;
        }
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    static boolean is(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("multipart/form-data");
    }

    /** Parts by name; the boundary comes from the Content-Type header. */
    static Map<String, Part> parse(String contentType, byte[] body) {
        String boundary = param(contentType, "boundary");
        if (J.empty(boundary)) throw J.err(100, "multipart without boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            else if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end - 1 >= start && body[end - 1] == '\n') end--;
            int sep = 4, hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > end) { sep = 2; hdrEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start); }
            if (hdrEnd >= 0 && hdrEnd + sep <= end) {
                String name = null, filename = null, type = null;
                for (String line : new String(body, start, hdrEnd - start, StandardCharsets.UTF_8).split("\r?\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0) continue;
                    String k = line.substring(0, colon).trim().toLowerCase(), v = line.substring(colon + 1).trim();
                    if (k.equals("content-disposition")) { name = param(v, "name"); filename = param(v, "filename"); }
                    else if (k.equals("content-type")) type = v;
                }
                if (name != null) parts.put(name, new Part(name, filename, type, Arrays.copyOfRange(body, hdrEnd + sep, end)));
            }
            pos = next;
        }
        return parts;
    }

    /** The value of {@code key=value} (quoted or not) in a header like {@code form-data; name="x"}. */
    static String param(String header, String key) {
        if (header == null) return null;
        for (String p : header.split(";")) {
            p = p.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}

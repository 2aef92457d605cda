// Stand-in for the app's backend, for tests and manual runs: a small HTTP server on 127.0.0.1
// that answers the app's calls from stubs/server/data.json. This file holds start/stop, request
// parsing (query, form, JSON and multipart bodies) and sending answers; Api.java does the work.
package com.fenmetec.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    private final HttpServer http;
    private final Api api;

    private StubServer(HttpServer http, Api api) {
        this.http = http;
        this.api = api;
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. Data file: system property stubserver.data or stubs/server/data.json. */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        String path = System.getProperty("stubserver.data", "stubs/server/data.json");
        Data data = new Data(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final StubServer server = new StubServer(http, new Api(data));
        http.createContext("/", ex -> server.serve(ex));
        http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    /** Number of stored submissions of a kind: "entrust", "put", "log" (statistics records), "upload". */
    public int count(String kind) { return api.count(kind); }

    /** The latest stored submission of a kind, or null. */
    public JSONObject last(String kind) { return api.last(kind); }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    // ---- request / answer -----------------------------------------------------------------------

    /** One request: path without surrounding slashes, parameters from query and body, uploaded files. */
    static final class Req {
        String method, path, hostBase;
        Headers headers;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        /** Parameter value; JSON null and the text "null" read as "", absent as null. */
        String p(String k) {
            String v = params.get(k);
            if (v == null) return null;
            v = v.trim();
            return v.equals("null") ? "" : v;
        }

        String s(String k) {
            String v = p(k);
            return v == null ? "" : v;
        }

        boolean has(String k) { return params.containsKey(k); }

        String header(String k) {
            String v = headers.getFirst(k);
            return v == null ? "" : v.trim();
        }

        String device() {
            String d = header("deviceId");
            if (d.isEmpty()) d = s("deviceId");
            return d.isEmpty() ? "anon" : d;
        }

        String base() { return hostBase; }
    }

    static final class Part {
        String name, fileName;
        byte[] bytes;
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(Object o) {
            return new Resp(200, "application/json; charset=utf-8",
                    JSON.toJSONString(o, com.alibaba.fastjson.serializer.SerializerFeature.DisableCircularReferenceDetect)
                            .getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(int status, String html) {
            return new Resp(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An answer with errorno != "0". */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static JSONObject envelope(String code, Object msg, Object data) {
        JSONObject env = new JSONObject(true);
        env.put("errorno", code);
        env.put("errormsg", msg);
        env.put("data", data);
        return env;
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = parse(ex);
            try {
                resp = api.handle(r);
            } catch (ApiError e) {
                resp = Resp.json(envelope(e.code, e.getMessage(), ""));
            }
        } catch (Exception e) {
            resp = Resp.json(envelope("1", "bad request: " + e, ""));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status, head ? -1 : resp.body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
        ex.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.headers = ex.getRequestHeaders();
        String host = r.header("Host");
        r.hostBase = "http://" + (host.isEmpty() ? "127.0.0.1:" + port() : host) + "/";
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.path = path;
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = r.header("Content-Type").toLowerCase();
        if (body.length > 0) {
            if (type.startsWith("multipart/form-data")) {
                multipart(body, r.header("Content-Type"), r);
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (type.contains("json") || text.startsWith("{")) {
                    JSONObject o = JSON.parseObject(text);
                    if (o != null) for (Map.Entry<String, Object> e : o.entrySet()) {
                        Object v = e.getValue();
                        r.params.put(e.getKey(), v == null ? "" : v instanceof String ? (String) v
                                : v instanceof Number || v instanceof Boolean ? String.valueOf(v) : JSON.toJSONString(v));
                    }
                } else {
                    form(text, r.params);
                }
            }
        }
        return r;
    }

    private static void form(String raw, Map<String, String> out) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            out.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** multipart/form-data: text fields go to params, file fields to files. */
    private static void multipart(byte[] body, String contentType, Req r) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = contentType.substring(bi + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the next delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                Part p = new Part();
                p.name = name;
                p.fileName = fileName;
                p.bytes = content;
                r.files.add(p);
            } else if (name != null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String piece : head.split(";|\r\n")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) {
                String v = t.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}

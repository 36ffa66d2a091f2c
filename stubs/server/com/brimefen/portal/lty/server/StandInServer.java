/* Stand-in for the app's own backend, which cannot be had: an in-memory HTTP server on the loopback port that
 * Constants names, serving the API (BASE_URL, MSG_URL), uploaded and seeded files (BASE_DOWN_URL), the H5 pages
 * (H5_URL) and the seed security query (SECURITY_QUERY_URL), answering each call in the shape the app's callers read. Seeded from seed.json.
 * Tests and the start call StandInServer.start(); a second start in the same JVM reuses the running server.
 * Operator actions that no app screen offers (reading SMS codes, reviewing certifications, releasing a version,
 * sending a notice) and the push cloud's outbox go through /operator/ on the same port. */
package com.brimefen.portal.lty.server;

import com.brimefen.portal.lty.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final String OPERATOR = "/operator/";
    private static final String SEED = "stubs/server/com/brimefen/portal/lty/server/seed.json";
    private static boolean running;

    private final Api api;
    private final String apiPath = path(Constants.BASE_URL), msgPath = path(Constants.MSG_URL);
    private final String downPath = path(Constants.BASE_DOWN_URL) + "/", h5Path = path(Constants.H5_URL) + "/";
    private final String securityPath = path(Constants.SECURITY_QUERY_URL);

    record Part(String name, String filename, byte[] data) {
    }

    /** A request's parameters: query string, form or multipart fields; file parts kept apart. */
    static final class Req {
        final String path;
        final Map<String, String> p = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        Req(String path) {
            this.path = path;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        Part file(String name) {
            for (Part f : files) if (f.name().equals(name)) return f;
            return null;
        }

        void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        void multipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
                if (next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(head, "name"), filename = attr(head, "filename");
                if (filename != null) files.add(new Part(name, filename, data));
                else if (name != null) p.put(name, new String(data, StandardCharsets.UTF_8));
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private static int indexOf(byte[] a, byte[] pat, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) if (a[i + j] != pat[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /**
     * Starts the server once per JVM. Robolectric gives each sandbox its own copy of this class, so a port already
     * held by this stand-in (started from another sandbox) counts as running.
     */
    public static synchronized void start() {
        if (running) return;
        try {
            new StandInServer();
            running = true;
        } catch (BindException e) {
            if (!"lty-stand-in".equals(operator("ping"))) throw new IllegalStateException("port taken by another program", e);
            running = true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StandInServer() throws IOException {
        api = new Api(loadSeed());
        int port = URI.create(Constants.BASE_URL).getPort();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread, so the dispatcher thread it creates is a daemon and never holds the JVM open.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        if (in == null) in = Files.newInputStream(Path.of(SEED));
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static String path(String url) {
        return URI.create(url).getPath();
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Req r = new Req(path);
            r.form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) r.multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else r.form(new String(body, StandardCharsets.UTF_8));
            synchronized (api) {
                if (path.startsWith(downPath)) {
                    out = api.files.get(path.substring(downPath.length() - 1));
                    type = mime(path);
                    if (out == null) {
                        status = 404;
                        out = "not found".getBytes(StandardCharsets.UTF_8);
                    }
                } else if (path.startsWith(h5Path) || path.equals(apiPath + "term/getClientPage")) {
                    out = api.page(r).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=UTF-8";
                } else if (path.startsWith(OPERATOR)) {
                    out = api.operate(path.substring(OPERATOR.length()), r).getBytes(StandardCharsets.UTF_8);
                    type = "text/plain; charset=UTF-8";
                } else if (path.equals(securityPath)) {
                    out = api.security(r.s("code")).getBytes(Charset.forName("GBK"));
                    type = "text/plain; charset=GBK";
                } else {
                    out = dispatch(r, path).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** By service_code first, then by path under BASE_URL or MSG_URL. */
    private String dispatch(Req r, String path) {
        String rel = path.startsWith(apiPath) ? path.substring(apiPath.length()) : path.startsWith(msgPath) ? path.substring(msgPath.length()) : path;
        rel = rel.replaceAll("^/+", "");
        Api.H h = api.find(r.s("service_code"), rel);
        if (h == null) return Api.env("9999", "未知的服务：" + r.s("service_code") + " " + rel, null);
        try {
            return h.run(r);
        } catch (Store.Fail f) {
            return Api.env(f.code, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Api.env("9999", "服务器内部错误", null);
        }
    }

    private static String mime(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".amr")) return "audio/amr";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- operator actions (what no app screen does), sent over HTTP so every sandbox reaches the one server ----

    /** The SMS code last sent to this phone (the operator also sees it in the server log). */
    public static String smsCode(String phone) {
        return operator("sms", "acc_nbr", phone);
    }

    /** Approves or rejects a user's pending certification (aut_type "0" personal, "1" enterprise, "2" expert). */
    public static void review(String accNbr, String autType, boolean approve, String desc) {
        String answer = operator("review", "acc_nbr", accNbr, "aut_type", autType, "approve", approve ? "1" : "0", "desc", desc);
        if (!answer.equals("ok")) throw new IllegalArgumentException(answer);
    }

    /** Sends a user a notice of this msg_type (NONE, APP_RUN, QX_MSG, OPEN_AUT, ...) as the operator's console would. */
    public static void notice(String accNbr, String msgType, String objId, String title, String content) {
        String answer = operator("notice", "acc_nbr", accNbr, "msg_type", msgType, "obj_id", objId, "title", title, "content", content);
        if (!answer.equals("ok")) throw new IllegalArgumentException(answer);
    }

    /** Takes the push messages waiting for a device's channel id, as the push cloud would deliver them. */
    public static List<String> pushes(String channelId) {
        return Arrays.asList(new com.google.gson.Gson().fromJson(operator("pushes", "channel_id", channelId), String[].class));
    }

    /** Publishes a new app release that the update check then offers. */
    public static void release(String version, String log, boolean force, byte[] apk) {
        operator("release", "version", version, "log", log, "force", force ? "1" : "0", "apk", Base64.getEncoder().encodeToString(apk));
    }

    private static String operator(String op, String... kv) {
        if (!op.equals("ping")) start();
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        try {
            URI base = URI.create(Constants.BASE_URL);
            HttpURLConnection c = (HttpURLConnection) new URI("http", null, base.getHost(), base.getPort(), OPERATOR + op, null, null).toURL().openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | java.net.URISyntaxException e) {
            if (op.equals("ping")) return "";
            throw new IllegalStateException(e);
        }
    }
}

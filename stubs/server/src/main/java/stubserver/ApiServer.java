// Stand-in for the app's API server: a small HTTP server on 127.0.0.1 that answers the app's
// form posts (see Store) and serves the audio, pictures, uploads and pages its replies point at.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    /** Usage: ApiServer PORT DATA_FILE (port 0 picks a free port). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/catalog.json");
        ApiServer server = start(port, data);
        System.out.println("API server stand-in listening on " + server.getUrl());
    }

    public static ApiServer start(int port, File data) throws IOException {
        return new ApiServer(port, data);
    }

    private ApiServer(int port, File data) throws IOException {
        JsonObject catalog;
        Reader reader = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8);
        try {
            catalog = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        store = new Store(catalog, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Store getStore() {
        return store;
    }

    /** The last SMS code made for a mobile number (register step 1 or 4), or null. */
    public String getSmsCode(String mobile) {
        return store.getSmsCode(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (method.equals("POST")) {
                Map<String, String> fields = new LinkedHashMap<String, String>();
                fields.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Upload upload = null;
                if (type != null && type.startsWith("multipart/form-data")) {
                    upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields);
                } else {
                    fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
                String reply = store.handle(fields, upload == null ? null : upload.name, upload == null ? null : upload.data);
                send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                serveFile(exchange, exchange.getRequestURI().getPath());
            } else {
                send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] data = null;
        String type = "application/octet-stream";
        if (path.startsWith("/audio/") && path.endsWith(".wav") && store.hasTrack(between(path, "/audio/", ".wav"))) {
            data = Media.wav(between(path, "/audio/", ".wav"));
            type = "audio/wav";
        } else if (path.startsWith("/image/") && path.endsWith(".png")) {
            data = Media.png(between(path, "/image/", ".png"));
            type = "image/png";
        } else if (path.startsWith("/upload/")) {
            data = store.getUpload(path.substring("/upload/".length()));
            type = path.endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (path.startsWith("/page/")) {
            String html = store.pageHtml(path.substring("/page/".length()));
            data = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        if (data == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // a single "bytes=FROM-" or "bytes=FROM-TO" range, as media players ask for
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",") && !range.startsWith("bytes=-")) {
            String[] ends = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ends[0].trim());
            int to = ends[1].trim().isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), data.length - 1);
            if (from < data.length && from <= to) {
                byte[] part = new byte[to - from + 1];
                System.arraycopy(data, from, part, 0, part.length);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                send(exchange, 206, type, part);
                return;
            }
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(exchange, 200, type, data);
    }

    private static String between(String text, String prefix, String suffix) {
        return text.substring(prefix.length(), text.length() - suffix.length());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    static class Upload {
        String name;
        byte[] data;
    }

    /**
     * Puts the plain parts into fields and returns the first part that carries a filename. Bytes
     * are mapped one to one onto ISO-8859-1 chars, so binary file content survives the split.
     */
    static Upload parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        Upload upload = null;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;  // the preamble or the closing "--"
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                if (upload == null) {
                    upload = new Upload();
                    upload.name = fileName;
                    upload.data = bytes;
                }
            } else if (name != null) {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return upload;
    }

    // value of name="..." in a Content-Disposition header, or null
    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int start = at + marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

// Stand-in for the media host https://media-host.example: serves the files panel.json lists, with Range support.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaHostServer implements HttpHandler {
    /**
     * Statuses a path answers first, once each, before it is served (403, 429, ...): filled from
     * panel.json's "fallas" and open to the run.
     */
    public static final Map<String, Deque<Integer>> failures = new ConcurrentHashMap<>();
    static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public MediaHostServer() throws IOException {
        JSONObject listed = PanelServer.data().optJSONObject("fallas");
        if (listed == null) return;
        for (Iterator<String> it = listed.keys(); it.hasNext(); ) {
            String path = it.next();
            JSONArray codes = listed.optJSONArray(path);
            Deque<Integer> queue = failures.computeIfAbsent(path, k -> new ConcurrentLinkedDeque<>());
            for (int i = 0; codes != null && i < codes.length(); i++) queue.add(codes.optInt(i));
        }
    }

    /** The same bytes for the same path every time. */
    public static byte[] content(String path, long size) {
        // Bytes come from the path's hash rather than any stored file, so every request for a
        // path, whole or ranged, sees the same data.
        byte[] bytes = new byte[(int) size];
        int seed = path.hashCode();
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (seed + i * 31 + (i >>> 8));
        return bytes;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        JSONObject files = PanelServer.data().optJSONObject("archivos");
        long size = files == null ? -1 : files.optLong(path, -1);
        if (size < 0 || !"GET".equals(exchange.getRequestMethod())) {
            StandInServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Deque<Integer> queued = failures.get(path);
        // Each queued status is used once, then removed.
        Integer failure = queued == null ? null : queued.poll();
        if (failure != null) {
            StandInServers.send(exchange, failure, "text/plain", new byte[0]);
            return;
        }
        // The media files need the token the panel put in their address; posters don't.
        if (path.startsWith("/archivos/")) {
            String token = query != null && query.startsWith("t=") ? query.substring(2) : "";
            if (!path.equals(PanelServer.tokens.get(token))) {
                StandInServers.send(exchange, 403, "text/plain", new byte[0]);
                return;
            }
        }
        String type = path.endsWith(".jpg") ? "image/jpeg" : "video/" + path.substring(path.lastIndexOf('.') + 1);
        byte[] whole = content(path, size);
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only one range, bytes=start- or bytes=start-end, is honored; suffix or multiple ranges
        // get the whole body with 200, which HTTP allows.
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            StandInServers.send(exchange, 200, type, whole);
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? size - 1 : Math.min(size - 1, Long.parseLong(m.group(2)));
        if (start >= size || end < start) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
            StandInServers.send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(whole, (int) start, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        StandInServers.send(exchange, 206, type, part);
    }
}

// Stand-in for the subscription panel https://ejemplotv.example (download grants and account renewal), from panel.json.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PanelServer implements HttpHandler {
    /** The data file shared with MediaHostServer: accounts, titles, file sizes and failures. */
    public static JSONObject data;
    /** Tokens handed out in media addresses: token -> file path. */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Titles granted per account and day ("usuario|yyyy-MM-dd" -> title ids). */
    public static final Map<String, Set<String>> grants = new ConcurrentHashMap<>();

    public static synchronized JSONObject data() throws IOException {
        if (data == null) {
            try {
                // Read once from stubs/servers/panel.json under the working directory, then kept
                // in memory, so edits to the file during a run are not seen.
                data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "servers", "panel.json")),
                    StandardCharsets.UTF_8));
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
        }
        return data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        int status;
        try {
            JSONObject body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                body = null;
            }
            String path = exchange.getRequestURI().getPath();
            JSONObject account = body == null ? null : account(body);
            if (!"POST".equals(exchange.getRequestMethod())
                    || !(path.equals("/api/descargas/pedir") || path.equals("/api/descargas/renovar"))) {
                status = 404;
                answer = new JSONObject().put("error", "ruta");
            } else if (body == null) {
                status = 400;
                answer = new JSONObject().put("error", "datos");
            } else if (account == null) {
                status = 401;
                answer = new JSONObject().put("error", "credenciales");
            } else {
                JSONObject limits = account.optJSONObject("limites");
                if (limits == null) limits = data().getJSONObject("limites");
                // Grants live only in memory and are keyed by the America/Lima date, so the daily
                // count starts over at midnight there and on every restart.
                Set<String> today = grants.computeIfAbsent(account.getString("usuario") + "|" + today(),
                    k -> new HashSet<>());
                if (path.equals("/api/descargas/renovar")) {
                    status = 200;
                    answer = new JSONObject().put("activa", account.optBoolean("activa"))
                        .put("motivo", account.optString("motivo"));
                } else if (!account.optBoolean("activa")) {
                    status = 403;
                    answer = new JSONObject().put("error", "linea").put("motivo", account.optString("motivo"));
                } else {
                    JSONObject title = "siguiente".equals(body.optString("tipo")) ? nextEpisode(body) : title(body);
                    synchronized (today) {
                        if (title == null) {
                            status = 404;
                            answer = new JSONObject().put("error",
                                "siguiente".equals(body.optString("tipo")) ? "fin" : "titulo");
                        } else if (!today.contains(title.getString("id")) && today.size() >= limits.optInt("porDia")) {
                            status = 403;
                            answer = new JSONObject().put("error", "tope");
                        } else {
                            today.add(title.getString("id"));
                            String file = title.getString("archivo");
                            String token = UUID.randomUUID().toString();
                            // Tokens are never removed, so a handed-out address stays valid for
                            // the whole run.
                            tokens.put(token, file);
                            status = 200;
                            answer = new JSONObject(title, new String[] {"id", "tipo", "ext", "titulo", "serieNombre",
                                "temporada", "episodio", "duracion", "poster"})
                                .put("url", file + "?t=" + token);
                        }
                    }
                }
                answer.put("limites", limits);
                synchronized (today) {
                    answer.put("usadasHoy", today.size());
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInServers.send(exchange, status, "application/json",
            answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject account(JSONObject body) throws Exception {
        JSONArray accounts = data().getJSONArray("cuentas");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("usuario").equals(body.optString("username"))
                    && a.getString("clave").equals(body.optString("password"))) return a;
        }
        return null;
    }

    static JSONObject title(JSONObject body) throws Exception {
        JSONArray titles = data().getJSONArray("titulos");
        for (int i = 0; i < titles.length(); i++) {
            JSONObject t = titles.getJSONObject(i);
            if (t.getString("tipo").equals(body.optString("tipo")) && t.getString("id").equals(body.optString("id"))) {
                return t;
            }
        }
        return null;
    }

    // the episode of the series that comes right after temporada/episodio
    static JSONObject nextEpisode(JSONObject body) throws Exception {
        JSONArray titles = data().getJSONArray("titulos");
        int after = body.optInt("temporada") * 10000 + body.optInt("episodio");
        JSONObject best = null;
        for (int i = 0; i < titles.length(); i++) {
            JSONObject t = titles.getJSONObject(i);
            int order = t.optInt("temporada") * 10000 + t.optInt("episodio");
            if ("episodio".equals(t.getString("tipo")) && t.optString("serie").equals(body.optString("serie"))
                    && order > after
                    && (best == null || order < best.optInt("temporada") * 10000 + best.optInt("episodio"))) {
                best = t;
            }
        }
        return best;
    }

    static String today() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/Lima"));
        return format.format(new Date());
    }
}

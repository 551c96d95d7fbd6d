/*
 * Keeps the user's download queue in memory and mirrors it to a JSON state file in the app's
 * internal storage. Settings, account flags, the panel's limits and saved playback progress live
 * in SharedPreferences. Network calls to the panel go through postJson, and their replies are
 * folded back in by applySettings. Changes to the list follow one path: mutate items, call
 * saveState, call notifyListeners so registered activities refresh on their UI thread, and call
 * startServiceIfPending when something may now need downloading. Access to items is guarded by the
 * instance lock, while listeners is a copy-on-write list that can be read without it.
 */
package cloud.dralebex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.compat.NotificationPlatformCompat;
import app.image.TaskRunnable;

// ============================================================
//  DownloadStore: cola de descargas del usuario.
//  Guarda el estado en disco, los ajustes y los limites que
//  manda el panel, y arranca el servicio de descargas.
// ============================================================
public final class DownloadStore {

    static final String PANEL = "https://ejemplotv.example";
    public static DownloadStore instancia;

    // orden por temporada y episodio
    public static int sortKey(DownloadItem downloadItem) {
        // Season 2, episode 5 gives 2 × 10000 + 5 = 20005, so items sort by season and then by
        // episode while episode numbers stay below 10000.
        return downloadItem.season * 10000 + downloadItem.episode;
    }

    public static synchronized DownloadStore getInstance(Context context) {
        if (instancia == null) {
            // Holding the application context keeps the long-lived singleton from holding on to
            // whichever activity asked first.
            instancia = new DownloadStore(context.getApplicationContext());
        }
        return instancia;
    }

    // ===== lista y listeners =====
    public final Context context;
    public final SharedPreferences preferences;
    public final File directory;          // archivos internos: la galeria no los ve
    public final File stateFile;          // estado.json en el directorio de descargas
    /**
     * Keyed by item id; the linked map keeps insertion order, so getItems and every JSON list come
     * out in the order items were added.
     */
    public final LinkedHashMap<String, DownloadItem> items = new LinkedHashMap<>();
    /**
     * Copy-on-write lets notifyListeners iterate without the lock while activities register or
     * unregister.
     */
    public final CopyOnWriteArrayList<ActivityRef> listeners = new CopyOnWriteArrayList<>();
    public long lastSaveTime = 0;

    public DownloadStore(Context context) {
        this.context = context;
        directory = new File(context.getFilesDir(), "descargas");
        //noinspection ResultOfMethodCallIgnored
        directory.mkdirs();
        stateFile = new File(directory, "estado.json");
        preferences = context.getSharedPreferences("descargas", Context.MODE_PRIVATE);
        // Reading state in the constructor means the first getInstance call already sees the saved
        // queue.
        loadState();
    }

    synchronized void loadState() {
        // The map is cleared first; if the file is missing or unparsable the queue starts empty,
        // and if a bad entry appears midway only the entries parsed before it are kept.
        items.clear();
        try {
            byte[] data = Files.readAllBytes(stateFile.toPath());
            JSONArray array = new JSONArray(new String(data, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                DownloadItem downloadItem = DownloadItem.fromJson(array.getJSONObject(i));
                // No transfer can be running right after a load, so an item saved mid-download
                // goes back to the queue and will be picked up again.
                if ("bajando".equals(downloadItem.state)) downloadItem.state = "cola";
                items.put(downloadItem.id, downloadItem);
            }
        } catch (Exception ignored) { }
    }

    public final synchronized void saveState(boolean force) {
        long now = System.currentTimeMillis();
        // Unforced saves within 2000 ms of the last one are skipped; for example, a save at t=1500
        // ms after one at t=0 is dropped. lastSaveTime moves before writing, so a failed write
        // still starts a new window.
        if (!force && now - lastSaveTime < 2000) return; // debounce para el progreso
        lastSaveTime = now;
        try {
            JSONArray array = new JSONArray();
            for (DownloadItem downloadItem : items.values()) array.put(downloadItem.toJson());
            // Writing the whole array to a temporary file and then renaming it over the state file
            // means readers do not see a half-written estado.json.
            File temp = new File(directory, "estado.tmp");
            try (OutputStream stream = new FileOutputStream(temp)) {
                stream.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
            temp.renameTo(stateFile);
        } catch (Exception ignored) { }
    }

    public final void notifyListeners() {
        // Each listener is handled on its own; an exception, such as a failed cast, is swallowed
        // so the remaining listeners still get notified.
        for (ActivityRef listener : listeners) {
            try {
                switch (listener.type) {
                    case 0: {
                        DescargasActivity activityInstance = (DescargasActivity) listener.activity;
                        // Action 1 asks DescargasActivity to refresh without clearing its
                        // refreshPending flag.
                        activityInstance.runOnUiThread(new DescargasRunnable(activityInstance, 1));
                        break;
                    }
                    default:
                        PrincipalActivity activityInstance2 = (PrincipalActivity) listener.activity;
                        activityInstance2.runOnUiThread(new PrincipalActivityTask(activityInstance2, 3));
                        break;
                }
            } catch (Exception ignored) { }
        }
    }

    public final synchronized DownloadItem getItem(String idItem) {
        return items.get(idItem);
    }

    public final synchronized ArrayList<DownloadItem> getItems() {
        // Returns a snapshot copy, so callers can loop over it without holding the lock while
        // other threads change the map.
        return new ArrayList<>(items.values());
    }

    public final String getAccount() {
        return preferences.getString("cuenta", "");
    }

    public final boolean hasInternet() {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        // No active network, or no capabilities for it, counts as having no internet.
        NetworkCapabilities capabilities = network == null ? null
            : connectivityManager.getNetworkCapabilities(network);
        return capabilities != null
            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    // con internet y, si el ajuste lo pide, en una red sin medicion
    public final boolean canDownload() {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null
            : connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null
                || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return false;
        }
        // The setting defaults to true, so unless the user turns it off, downloads also require an
        // unmetered network.
        boolean soloWifi = preferences.getBoolean("soloWifi", true);
        return !soloWifi
            || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
    }

    // ===== limites del panel (guardados, o valores por defecto) =====
    public final JSONObject getLimits() {
        try {
            // An empty or invalid stored string throws here, which falls through to the built-in
            // defaults.
            return new JSONObject(preferences.getString("limites", ""));
        } catch (Exception ignored) {
            try {
                return new JSONObject().put("porDia", 20).put("aLaVez", 2)
                    .put("porEquipo", 25).put("venceDias", 30).put("renovarDias", 7);
            } catch (JSONException ignored2) {
                return new JSONObject();
            }
        }
    }

    public final int getLimit(int fallback, String key) {
        // The stored object replaces the defaults as a whole, so a key the panel left out falls
        // back to the caller's value rather than to the default map.
        return getLimits().optInt(key, fallback);
    }

    // guarda limites y contador de hoy que manda el panel
    public final void applySettings(JSONObject response) {
        SharedPreferences.Editor editor = preferences.edit();
        JSONObject limites = response.optJSONObject("limites");
        // Limits are only overwritten when the reply carries them; replies without the key leave
        // the last saved limits untouched.
        if (limites != null) editor.putString("limites", limites.toString());
        if (response.has("usadasHoy")) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // The date is stamped in a fixed time zone so settingsJson, which formats the current
            // date the same way, can tell whether the stored count belongs to today.
            format.setTimeZone(TimeZone.getTimeZone("America/Lima"));
            editor.putInt("usadasHoy", response.optInt("usadasHoy"))
                .putString("usadasDia", format.format(new Date()));
        }
        editor.apply();
    }

    // ajustes, espacio y estado de la cuenta como JSON
    public final String settingsJson() {
        JSONObject settings;
        try {
            settings = new JSONObject()
                .put("soloWifi", preferences.getBoolean("soloWifi", true))
                .put("inteligentes", preferences.getBoolean("inteligentes", true));
            long used = 0;
            // File.length returns 0 for a file that does not exist, so unfinished or deleted
            // downloads add nothing to the used total.
            for (DownloadItem downloadItem : getItems()) used += mediaFile(downloadItem).length();
            settings.put("usado", used);
        } catch (JSONException ignored) {
            return "{}";
        }
        // -1 is reported as the free space when StatFs fails.
        long free = -1;
        try {
            free = new StatFs(directory.getPath()).getAvailableBytes();
        } catch (Exception ignored) { }
        try {
            settings.put("libre", free).put("limites", getLimits());
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("America/Lima"));
            boolean today = format.format(new Date()).equals(preferences.getString("usadasDia", ""));
            // A count stamped on an earlier day is reported as 0, so the daily counter resets
            // without any request to the panel.
            return settings.put("usadasHoy", today ? preferences.getInt("usadasHoy", 0) : 0)
                .put("activa", preferences.getBoolean("activa", true))
                .put("renovado", preferences.getLong("renovado", 0L))
                .put("sesion", !getAccount().isEmpty())
                .put("internet", hasInternet())
                .put("ninos", preferences.getBoolean("perfilNinos", false))
                .toString();
        } catch (JSONException ignored) {
            return "{}";
        }
    }

    // ===== rutas e ids =====
    public final File mediaFile(DownloadItem downloadItem) {
        // Any character outside letters, digits, underscore and hyphen becomes an underscore; for
        // example, id "a/b:1" maps to "a_b_1", which keeps the file inside the downloads
        // directory.
        String safeId = downloadItem.id.replaceAll("[^A-Za-z0-9_-]", "_");
        // Only 2 to 5 lowercase letters or digits are accepted as an extension; anything else,
        // including an empty one, falls back to mp4.
        String ext = downloadItem.ext.matches("[a-z0-9]{2,5}") ? downloadItem.ext : "mp4";
        return new File(directory, safeId + "." + ext);
    }

    public final File posterFile(DownloadItem downloadItem) {
        String safeId = downloadItem.id.replaceAll("[^A-Za-z0-9_-]", "_");
        return new File(directory, safeId + ".jpg");
    }

    // arranca el servicio si hay algo pendiente y una sesion iniciada
    public final void startServiceIfPending() {
        // Only the first item in a pending state (cola, bajando or esperando) is looked at. It
        // starts the service at most once, and with no signed-in account nothing starts.
        for (DownloadItem downloadItem : getItems()) {
            if (!"cola".equals(downloadItem.state) && !"bajando".equals(downloadItem.state)
                    && !"esperando".equals(downloadItem.state)) continue;
            if (!getAccount().isEmpty()) {
                try {
                    Intent intent = new Intent(context, DescargasServicio.class);
                    // From API 26 on, the service is started in the foreground through the compat
                    // helper; on older versions a plain startService call is used.
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationPlatformCompat.startForegroundService(context, intent);
                        return;
                    }
                    context.startService(intent);
                } catch (Exception ignored) { }
            }
            break;
        }
    }

    // baja el poster (o la portada) una sola vez, hasta unos 3 MB
    public final void downloadPoster(DownloadItem downloadItem) {
        // The poster URL wins, and the cover is used only when the poster is empty; an already
        // downloaded poster file makes the method do nothing.
        String url = !downloadItem.poster.isEmpty() ? downloadItem.poster : downloadItem.cover;
        File file = posterFile(downloadItem);
        if (url.isEmpty() || file.exists()
                || !(url.startsWith("https://") || url.startsWith("http://"))) return;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // Any status other than 200, redirects included, leaves no file, so a later call tries
            // again.
            if (connection.getResponseCode() != 200) return;
            // The download goes to a temporary file first, so a failed or oversized transfer never
            // leaves a partial poster under the final name.
            File temp = new File(directory, file.getName() + ".tmp");
            try (InputStream input = connection.getInputStream();
                 OutputStream stream = new FileOutputStream(temp)) {
                byte[] chunk = new byte[16384];
                long total = 0;
                int length;
                while ((length = input.read(chunk)) > 0) {
                    stream.write(chunk, 0, length);
                    total += length;
                    // The cap is checked after each write; an image past it is dropped, not kept
                    // cut off.
                    if (total > 3000000L) break;
                }
            }
            if (temp.length() > 3000000L) {
                temp.delete();
                return;
            }
            temp.renameTo(file);
        } catch (Exception ignored) { }
    }

    public final void delete(String idItem) {
        synchronized (this) {
            DownloadItem downloadItem = items.get(idItem);
            if (downloadItem == null) return;
            // The item is removed inside the lock; saving and notifying happen after it is
            // released, so listener work never runs while the lock is held.
            remove(downloadItem);
        }
        saveState(true);
        notifyListeners();
    }

    public final synchronized void remove(DownloadItem downloadItem) {
        items.remove(downloadItem.id);
        // Both the media file and the poster are deleted along with the entry; deleting a file
        // that is not there is harmless.
        mediaFile(downloadItem).delete();
        posterFile(downloadItem).delete();
    }

    // vuelve a poner en cola una descarga que no esta lista
    public final void retry(String idItem) {
        DownloadItem downloadItem = getItem(idItem);
        // A finished download is left as it is, and an unknown id does nothing.
        if (downloadItem != null && !"lista".equals(downloadItem.state)) {
            downloadItem.state = "cola";
            downloadItem.errorMessage = "";
            // Clearing the error and the retry count gives the item a fresh start when the service
            // picks it up again.
            downloadItem.retries = 0;
            saveState(true);
            notifyListeners();
            startServiceIfPending();
        }
    }

    // lista para la pantalla; el perfil infantil solo ve lo apto
    public final String listJson() {
        JSONArray array = new JSONArray();
        boolean kidsProfile = preferences.getBoolean("perfilNinos", false);
        for (DownloadItem downloadItem : getItems()) {
            // With the kids profile switch on, items not marked as for kids are left out of the
            // list entirely.
            if (kidsProfile && !downloadItem.forKids) continue;
            try {
                JSONObject object = downloadItem.toJson();
                // The download URL and account are removed before the entry is handed to the
                // screen.
                object.remove("url");
                object.remove("cuenta");
                object.put("tamano", mediaFile(downloadItem).length());
                long downloadedAt = downloadItem.downloadedAt;
                long expires = 0;
                // Expiry is the download time plus venceDias days; with the default 30 days that
                // is 30 × 86400000 = 2592000000 ms later. Items never downloaded report 0.
                if (downloadedAt > 0) expires = getLimit(30, "venceDias") * 86400000L + downloadedAt;
                object.put("vence", expires);
                // A block reason is only computed for finished items; others get an empty string.
                object.put("motivo", "lista".equals(downloadItem.state) ? blockReason(downloadItem) : "");
                object.put("conPoster", posterFile(downloadItem).exists());
                array.put(object);
            } catch (JSONException ignored) { }
        }
        return array.toString();
    }

    // motivo por el que no se puede ver; vacio si se puede
    public final String blockReason(DownloadItem downloadItem) {
        // The checks run in a fixed order, and the first one that fails wins: incomplete, then
        // expired, then inactive account, then an account check that is too old.
        if (downloadItem == null || !"lista".equals(downloadItem.state)
                || !mediaFile(downloadItem).exists()) {
            return "La descarga no esta completa.";
        }
        long now = System.currentTimeMillis();
        // An item with downloadedAt 0 gets an expiry near the epoch, so it always counts as
        // expired.
        if (now > getLimit(30, "venceDias") * 86400000L + downloadItem.downloadedAt) {
            return "Esta descarga vencio. Borrala y vuelve a descargarla.";
        }
        if (!preferences.getBoolean("activa", true)) {
            return "Tu cuenta no esta activa. Comunicate con Ejemplo TV.";
        }
        // With the default of 7 days, more than 604800000 ms since the last renewal blocks
        // playback until the account is renewed online; a renovado of 0 blocks it as well.
        if (now - preferences.getLong("renovado", 0L) > getLimit(7, "renovarDias") * 86400000L) {
            return "Conectate a internet para seguir viendo tus descargas (se revisa cada "
                + getLimit(7, "renovarDias") + " dias).";
        }
        return "";
    }

    // pide al panel la descarga de un titulo o del siguiente episodio
    public final JSONObject requestDownload(DownloadItem downloadItem) throws IOException, JSONException {
        // The panel's credentials are taken from preferences on every call, and both default to an
        // empty string when they are missing.
        JSONObject body = new JSONObject()
            .put("username", preferences.getString("usuario", ""))
            .put("password", preferences.getString("clave", ""));
        // A "siguiente" request names the series and current season and episode; any other type
        // names the stream id and extension.
        if ("siguiente".equals(downloadItem.type)) {
            body.put("tipo", "siguiente").put("serie", downloadItem.seriesId)
                .put("temporada", downloadItem.season).put("episodio", downloadItem.episode);
        } else {
            body.put("tipo", downloadItem.type).put("id", downloadItem.streamId).put("ext", downloadItem.ext);
        }
        JSONObject response = postJson("/api/descargas/pedir", body);
        // Limits and the daily count are stored before the status is checked, so even a refused
        // request updates them.
        applySettings(response);
        // A 403 with error "linea" marks the account as inactive, and blockReason then reports it
        // for every finished item; renovado is stamped too.
        if (response.optInt("status") == 403 && "linea".equals(response.optString("error"))) {
            preferences.edit().putBoolean("activa", false)
                .putLong("renovado", System.currentTimeMillis()).apply();
        }
        return response;
    }

    // guarda la posicion de reproduccion; al 90% se marca como vista
    public final void updateProgress(long position, long duration, String idItem) {
        DownloadItem downloadItem = getItem(idItem);
        if (downloadItem == null) return;
        // The item fields change without the lock; only the shared progress map in preferences is
        // updated under it.
        downloadItem.position = position;
        if (duration > 0) downloadItem.duration = duration;
        downloadItem.hasProgress = true;
        // For a one-hour video (3600000 ms), a position of 3240000 ms or more marks it watched;
        // the watched time is set once and is not overwritten on later calls.
        if (duration > 0 && position >= duration * 0.9 && downloadItem.watchedAt == 0L) {
            downloadItem.watchedAt = System.currentTimeMillis();
        }
        synchronized (this) {
            try {
                // Every item's progress is kept in one JSON object under the item id, so the whole
                // object is read, updated and written back under the lock to keep concurrent
                // updates from losing entries.
                JSONObject progress = new JSONObject(preferences.getString("progresos", "{}"));
                progress.put(downloadItem.id, new JSONObject()
                    .put("id", downloadItem.id).put("tipo", downloadItem.type)
                    .put("streamId", downloadItem.streamId).put("serieId", downloadItem.seriesId)
                    .put("temporada", downloadItem.season).put("episodio", downloadItem.episode)
                    .put("titulo", downloadItem.title).put("subtitulo", downloadItem.subtitle)
                    .put("poster", downloadItem.poster).put("portada", downloadItem.cover)
                    .put("perfil", downloadItem.profile).put("cuenta", downloadItem.account)
                    .put("posicion", downloadItem.position / 1000L)
                    .put("duracion", downloadItem.duration / 1000L));
                preferences.edit().putString("progresos", progress.toString()).apply();
            } catch (JSONException ignored) { }
        }
        // An unforced save keeps frequent progress updates from rewriting the state file more than
        // once every 2 seconds.
        saveState(false);
    }

    // renueva la cuenta en segundo plano como mucho cada 6 horas, salvo si se fuerza
    public final void renewIfNeeded(boolean force) {
        if (getAccount().isEmpty()) return;
        // 6 × 3600 × 1000 = 21600000 ms must have passed since the last stored renewal.
        if (!force && System.currentTimeMillis()
                - preferences.getLong("renovado", 0) < 6L * 3600 * 1000) return;   // 6h
        // The work runs on a separate named thread so the caller never waits on the network.
        new Thread(new TaskRunnable(16, this), "pn-renovar").start();
    }

    public static JSONObject postJson(String endpoint, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(PANEL + endpoint).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // For statuses of 400 and up the body is read from the error stream; if there is no
        // stream, the response stays empty.
        InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String response = "";
        if (input != null) {
            try (InputStream stream = input) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[16384];
                int length;
                while ((length = stream.read(chunk)) > 0) buffer.write(chunk, 0, length);
                response = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        connection.disconnect();
        JSONObject parsed;
        try {
            // An empty or non-JSON body becomes an empty object, so callers always get an object
            // back and must look at the added status to tell success from failure.
            parsed = new JSONObject(response);
        } catch (Exception notJson) {
            parsed = new JSONObject();
        }
        // The HTTP status is stored under "status" and overwrites any key with that name sent by
        // the panel.
        parsed.put("status", status);
        return parsed;
    }

    public static String errorJson(String errorCode, String message) {
        try {
            return new JSONObject().put("error", errorCode).put("mensaje", message).toString();
        } catch (JSONException ignored) {
            // This fallback only runs if building the JSON fails; it keeps the error code and
            // drops the message.
            return "{\"error\":\"" + errorCode + "\"}";
        }
    }
}

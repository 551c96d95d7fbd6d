/*
 * Exposes methods that the page's JavaScript calls through the WebView interface, on a thread
 * other than the UI thread. Anything that touches views, Cast dialogs or activities is wrapped in
 * a task and posted with runOnUiThread. Getters read fields of the activity or CastManager
 * directly and return plain values or JSON strings. The download methods share the DownloadStore
 * singleton: they lock it while reading or changing items and the "progresos" preference, then
 * save with saveState, notify listeners and start the service when work is pending.
 */
package cloud.dralebex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import actions.IndexedTask;
import calls.TwoArgTask;
import app.tasks.DispatchTask;
import toggle.ToggleTask;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebBridge {

    public final PrincipalActivity activity;

    public WebBridge(PrincipalActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String version() {
        try {
            // Returns the versionName of the installed package, and any lookup failure returns
            // "?".
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "?";
        }
    }

    @JavascriptInterface
    public boolean pipDisponible() {
        return activity.isPipSupported();
    }

    @JavascriptInterface
    public void pantalla(boolean full) {
        // The change runs on the UI thread through ToggleTask with code 1.
        activity.runOnUiThread(new ToggleTask(this, full, 1));
    }

    // Insets de seguridad para el layout (camara/barra del sistema).
    @JavascriptInterface
    public double arriba() {
        // Read without switching threads, so the page gets whatever value the activity last
        // stored.
        return activity.topInset;
    }

    @JavascriptInterface
    public double abajo() {
        return activity.bottomInset;
    }

    // El escaneo de QR se hace de forma nativa.
    @JavascriptInterface
    public boolean escanerNativo() {
        return true;
    }

    // Tema elegido guardado por tema(); null si no hay ninguno.
    @JavascriptInterface
    public String temaElegido() {
        // Reads the "elegido" key, which is separate from the "id" key that tema() also writes.
        return activity.getSharedPreferences("tema", Context.MODE_PRIVATE).getString("elegido", null);
    }

    // Guarda el tema recibido y lo aplica en el hilo de UI.
    @JavascriptInterface
    public void tema(String temaJson) {
        // t stays null on any parse or save failure, and in that case nothing is dispatched to the
        // UI.
        ThemePreferences t = null;
        try {
            JSONObject o = new JSONObject(temaJson);
            String id = o.optString("id", "negro");
            String fondoS = o.optString("fondo");
            // Each color defaults to an opaque dark value. A missing or invalid string makes
            // parseColor throw, and the default is kept. OR-ing with 0xFF000000 forces full alpha,
            // so "#80112233" becomes 0xFF112233.
            int fondo = 0xFF0F0F0F;
            try{fondo = Color.parseColor(fondoS) | 0xFF000000;
            }catch (Exception ignored) {}
            String tarjetaS = o.optString("tarjeta");
            int tarjeta = 0xFF1F1F1F;
            try{
                tarjeta = Color.parseColor(tarjetaS) | 0xFF000000;
            } catch (Exception ignored) {}
            boolean claro = o.optBoolean("claro", false);
            t = new ThemePreferences(id, fondo, tarjeta, claro);
            SharedPreferences.Editor ed = activity.getSharedPreferences("tema", Context.MODE_PRIVATE).edit()
                    .putString("id", id).putInt("fondo", fondo).putInt("tarjeta", tarjeta)
                    .putBoolean("claro", claro);
            String elegido = o.optString("elegido", "");
            // elegido is stored only when it has 2 to 16 lowercase ASCII letters. "oscuro" is
            // saved, but "Oscuro" or "a" is not, and then the previous value remains.
            if(elegido.matches("[a-z]{2,16}")) ed.putString("elegido", elegido);
            ed.apply();
        } catch (Exception ignored) {
            t = null;
        }
            // DispatchTask code 9 receives the parsed theme on the UI thread, after the
            // preferences edit has been applied.
            if(t!=null)activity.runOnUiThread(new DispatchTask (this, 9, t));
    }

    @JavascriptInterface
    public void escanearQr() {
        activity.runOnUiThread(new PrincipalActivityTask(activity, 11));
    }

    // Relación real del slot (JS manda el videoWidth/videoHeight del
    // <video> activo) para que PiP respete su proporción.
    @JavascriptInterface
    public void pip(double w, double h) {
        activity.runOnUiThread(new PipRunnable(this, w, h));
    }

    @JavascriptInterface
    public void abrirDescargas() {
        activity.runOnUiThread(new ActionRunnable(this, 2));
    }

    @JavascriptInterface
    public void aviso(String text) {
        // Null or empty text is dropped, so no empty toast appears.
        if (text != null && !text.isEmpty()) {
            activity.runOnUiThread(new JsActionRunnable(this, text, 0));
        }
    }

    // Brillo de la ventana; un valor negativo vuelve al del sistema.
    @JavascriptInterface
    public void brillo(double value) {
        // A negative value becomes -1. Other values are clamped to 0.01–1.0, so 1.7 becomes 1.0
        // and 0.0 becomes 0.01. The field is set here, before UI task 9 runs.
        activity.brightness = value < 0.0 ? -1.0F : (float) Math.max(0.01, Math.min(1.0, value));
        activity.runOnUiThread(new PrincipalActivityTask(activity, 9));
    }

    @JavascriptInterface
    public double brilloActual() {
        // A stored override takes precedence. Otherwise the system setting is scaled into 0–1.
        if (activity.brightness >= 0.0F) {
            return activity.brightness;
        }
        try {
            int identifier = Resources.getSystem()
                    .getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            // Divides by the platform's maximum brightness setting when that resource exists, with
            // a floor of 1 so the division never uses zero; otherwise it divides by 255. A setting
            // of 128 with a maximum of 255 gives about 0.50.
            int max = identifier != 0 ? Math.max(1, Resources.getSystem().getInteger(identifier)) : 255;
            return Math.max(0.0,
                    Math.min(1.0, (double) Settings.System.getInt(activity.getContentResolver(), "screen_brightness") / max));
        } catch (Exception e) {
            // Any failure, such as an unreadable setting, reports the midpoint 0.5.
            return 0.5;
        }
    }

    @JavascriptInterface
    public void castCargar(String url, String datos) {
        // TwoArgTask code 4 carries both strings to the UI thread.
        activity.runOnUiThread(new TwoArgTask(this, url, datos, 4));
    }

    @JavascriptInterface
    public void castControl() {
        activity.runOnUiThread(new ActionRunnable(this, 1));
    }

    @JavascriptInterface
    public boolean castDisponible() {
        // castListener may be null, so each Cast getter has a fallback: false, "", "NO_SESSION" or
        // 0.0.
        CastManager cast = activity.castListener;
        return cast != null && cast.available;
    }

    @JavascriptInterface
    public String castDispositivo() {
        CastManager cast = activity.castListener;
        if (cast != null) {
            return cast.deviceName;
        }
        return "";
    }

    @JavascriptInterface
    public void castElegir(String text) {
        activity.runOnUiThread(new JsActionRunnable(this, text, 1));
    }

    @JavascriptInterface
    public String castEstado() {
        CastManager cast = activity.castListener;
        if (cast != null) {
            return cast.castState;
        }
        return "NO_SESSION";
    }

    @JavascriptInterface
    public double castPosicion() {
        CastManager cast = activity.castListener;
        if (cast != null) {
            return cast.position;
        }
        return 0.0;
    }

    @JavascriptInterface
    public void castSubtitulo(int index) {
        // IndexedTask code 5 carries the index to the UI thread.
        activity.runOnUiThread(new IndexedTask(index, 5, this));
    }

    @JavascriptInterface
    public void castTerminar() {
        activity.runOnUiThread(new ActionRunnable(this, 0));
    }

    @JavascriptInterface
    public String castUrl() {
        CastManager cast = activity.castListener;
        if (cast != null) {
            return cast.mediaUrl;
        }
        return "";
    }

    @JavascriptInterface
    public void descargaBorrar(String key) {
        DownloadStore.getInstance(activity).delete(key);
    }

    @JavascriptInterface
    public void descargaPausar(String key) {
        DownloadStore store = DownloadStore.getInstance(activity);
        DownloadItem item = store.getItem(key);
        // Unknown keys and finished items (state "lista") are left unchanged. Any other item
        // becomes "pausada", is saved and is announced to listeners.
        if (item != null && !"lista".equals(item.state)) {
            item.state = "pausada";
            store.saveState(true);
            store.notifyListeners();
        }
    }

    @JavascriptInterface
    public void descargaReanudar(String key) {
        DownloadStore.getInstance(activity).retry(key);
    }

    @JavascriptInterface
    public void descargaVer(String key) {
        // Code 2 makes JsActionRunnable open the player with the key as its id.
        activity.runOnUiThread(new JsActionRunnable(this, key, 2));
    }

    // Encola una película o episodio respetando los límites por equipo y por día.
    @JavascriptInterface
    public String descargar(String json) {
        // Task 10 is posted before the payload is checked, so it runs even when the request is
        // rejected.
        activity.runOnUiThread(new PrincipalActivityTask(activity, 10));
        DownloadStore store = DownloadStore.getInstance(activity);
        try {
            JSONObject o = new JSONObject(json);
            String tipo = o.optString("tipo");
            String id = o.optString("id");
            // Only tipo "pelicula" or "episodio" with an id of 1 to 9 digits is accepted. Anything
            // else, or any JSON error, returns the "datos" error.
            if (("pelicula".equals(tipo) || "episodio".equals(tipo)) && id.matches("\\d{1,9}")) {
                if (store.getAccount().isEmpty()) {
                    return DownloadStore.errorJson("sesion", "Inicia sesion para descargar.");
                }
                // The key is "m" or "e" followed by the id. For example, pelicula 123 gives
                // "m123", which keeps a movie and an episode with the same id apart.
                String key = ("pelicula".equals(tipo) ? "m" : "e").concat(id);
                // The checks and the insertion share the store lock, so two calls for the same key
                // cannot both pass the limits.
                synchronized (store) {
                    DownloadItem existing = store.items.get(key);
                    // A key already present never counts against the limits. Errored or paused
                    // items go back to "cola" with their error and retries cleared, and the reply
                    // always carries "ya": true.
                    if (existing != null) {
                        if ("error".equals(existing.state) || "pausada".equals(existing.state)) {
                            existing.state = "cola";
                            existing.errorMessage = "";
                            existing.retries = 0;
                            store.saveState(true);
                            store.notifyListeners();
                            store.startServiceIfPending();
                        }
                        return new JSONObject().put("ok", true).put("ya", true).toString();
                    }
                    // Every stored item counts, whatever its state. With the default of 25, having
                    // 25 items already blocks a 26th.
                    int perDevice = store.getLimit(25, "porEquipo");
                    if (store.items.size() >= perDevice) {
                        return DownloadStore.errorJson("equipo",
                                "Puedes tener hasta " + perDevice
                                + " descargas en este equipo. Borra alguna para descargar otra.");
                    }
                    int perDay = store.getLimit(20, "porDia");
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    // The date is computed in the America/Lima zone. "usadasHoy" counts only when
                    // "usadasDia" equals today, so on a new day the count is read as 0.
                    format.setTimeZone(TimeZone.getTimeZone("America/Lima"));
                    String today = format.format(new Date());
                    SharedPreferences prefs = store.preferences;
                    if ((today.equals(prefs.getString("usadasDia", "")) ? prefs.getInt("usadasHoy", 0) : 0) >= perDay) {
                        return DownloadStore.errorJson("tope",
                                "Llegaste al tope de " + perDay + " descargas por dia. Podras descargar mas ma\u00f1ana.");
                    }
                    DownloadItem item = new DownloadItem();
                    item.id = key;
                    item.type = tipo;
                    item.streamId = id;
                    // The extension defaults to mp4 and is lowercased. duracion is multiplied by
                    // 1000 before being stored in duration.
                    item.ext = o.optString("ext", "mp4").toLowerCase();
                    item.title = o.optString("titulo");
                    item.subtitle = o.optString("subtitulo");
                    item.poster = o.optString("poster");
                    item.cover = o.optString("portada");
                    item.seriesId = o.optString("serieId");
                    item.seriesName = o.optString("serieNombre");
                    item.season = o.optInt("temporada");
                    item.episode = o.optInt("episodio");
                    item.duration = o.optLong("duracion") * 1000L;
                    // Account, profile and kids flag come from the store's preferences at the
                    // moment of queuing, not from the payload.
                    item.account = store.getAccount();
                    item.profile = store.preferences.getString("perfil", "");
                    item.forKids = store.preferences.getBoolean("perfilNinos", false);
                    item.createdAt = System.currentTimeMillis();
                    store.items.put(key, item);
                }
                // Saving, notifying and starting the service happen after the lock is released.
                store.saveState(true);
                store.notifyListeners();
                store.startServiceIfPending();
                return new JSONObject().put("ok", true).toString();
            }
            return DownloadStore.errorJson("datos", "No se pudo descargar.");
        } catch (Exception e) {
            return DownloadStore.errorJson("datos", "No se pudo descargar.");
        }
    }

    @JavascriptInterface
    public String descargasAjustes() {
        return DownloadStore.getInstance(activity).settingsJson();
    }

    @JavascriptInterface
    public String descargasLista() {
        return DownloadStore.getInstance(activity).listJson();
    }

    @JavascriptInterface
    public void descargasPerfil(String perfil, boolean ninos) {
        // A null perfil is stored as an empty string.
        DownloadStore.getInstance(activity).preferences.edit()
                .putString("perfil", perfil == null ? "" : perfil).putBoolean("perfilNinos", ninos).apply();
    }

    // Progresos guardados de la cuenta actual con posición mayor que cero.
    @JavascriptInterface
    public String descargasProgresos() {
        DownloadStore store = DownloadStore.getInstance(activity);
        String result;
        synchronized (store) {
            JSONArray array = new JSONArray();
            try {
                // All progress entries live in one JSON object under "progresos". A parse error
                // ends the loop, and the entries collected so far are still returned, possibly
                // "[]".
                JSONObject all = new JSONObject(store.preferences.getString("progresos", "{}"));
                Iterator<String> keys = all.keys();
                while (keys.hasNext()) {
                    JSONObject progress = all.getJSONObject(keys.next());
                    if (progress.optString("cuenta").equals(store.getAccount()) && progress.optLong("posicion") > 0L) {
                        array.put(progress);
                    }
                }
            } catch (JSONException ignored) {}
            result = array.toString();
        }
        return result;
    }

    // Borra los progresos ya sincronizados y desmarca sus descargas.
    @JavascriptInterface
    public void descargasProgresosListos(String keysJson) {
        DownloadStore store = DownloadStore.getInstance(activity);
        synchronized (store) {
            try {
                JSONArray array = new JSONArray(keysJson);
                JSONObject all = new JSONObject(store.preferences.getString("progresos", "{}"));
                for (int i = 0; i < array.length(); i++) {
                    // Each key is removed from the stored object, and the matching item's
                    // hasProgress is cleared. Keys without an item are only removed from the
                    // object. Any exception skips the preference write.
                    all.remove(array.getString(i));
                    DownloadItem item = store.items.get(array.getString(i));
                    if (item != null) {
                        item.hasProgress = false;
                    }
                }
                store.preferences.edit().putString("progresos", all.toString()).apply();
                store.saveState(true);
            } catch (Exception ignored) {}
        }
    }

    // Guarda la sesión; la cuenta es un hash corto del usuario.
    @JavascriptInterface
    public void descargasSesion(String usuario, String clave) {
        DownloadStore store = DownloadStore.getInstance(activity);
        String user;
        // A null user or password becomes empty, and the user is trimmed.
        if (usuario == null) {
            user = "";
        } else {
            user = usuario.trim();
        }
        if (clave == null) {
            clave = "";
        }
        String account;
        if (user.isEmpty()) {
            account = "";
        } else {
            account = "";
            try {
                // The account is the first 16 hex characters of SHA-1 over a fixed prefix, a
                // newline and the user. The 20 digest bytes give 40 hex characters, which are cut
                // to 16. If hashing fails, the account stays empty.
                byte[] digest = MessageDigest.getInstance("SHA-1")
                        .digest("pn-descargas\n".concat(user).getBytes(StandardCharsets.UTF_8));
                StringBuilder builder = new StringBuilder();
                for (byte b : digest) {
                    builder.append(String.format("%02x", b));
                }
                account = builder.substring(0, 16);
            } catch (Exception ignored) {}
        }
        boolean changed;
        synchronized (store) {
            // The session counts as changed when either the account or the stored clave differs.
            // On a change, renovado resets to 0, and activa is true only for a non-empty account.
            changed = !(account.equals(store.getAccount()) && clave.equals(store.preferences.getString("clave", "")));
            if (changed) {
                store.preferences.edit().putString("usuario", user).putString("clave", clave).putString("cuenta", account)
                        .putLong("renovado", 0L).putBoolean("activa", !account.isEmpty()).apply();
            }
            // An empty account drops all saved progress.
            if (account.isEmpty()) {
                store.preferences.edit().remove("progresos").apply();
            }
            // Copia para poder modificar la colección mientras se recorre.
            ArrayList<DownloadItem> items = new ArrayList<>(store.items.values());
            // Every item whose account differs from the new one is removed, so an empty account
            // removes every item that has an account.
            for (DownloadItem item : items) {
                if (!item.account.equals(account)) {
                    store.remove(item);
                }
            }
        }
        if (changed) {
            store.saveState(true);
            store.notifyListeners();
        }
        // With an account set, renewal is checked and pending downloads are started.
        if (!account.isEmpty()) {
            store.renewIfNeeded(false);
            store.startServiceIfPending();
        }
    }

    @JavascriptInterface
    public int descargasVersion() {
        // A constant version number reported to the page.
        return 1;
    }
}

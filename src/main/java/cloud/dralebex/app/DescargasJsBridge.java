/*
 * Is the JavaScript interface that the downloads page calls to read the download list, settings
 * and theme, and to pause, resume, delete or open downloads. Most calls go straight to the
 * activity's DownloadStore. cerrar and ver are handed to the UI thread with runOnUiThread, because
 * JavascriptInterface methods are not called on the main thread.
 */
package cloud.dralebex.app;

import android.webkit.JavascriptInterface;

import app.tasks.DispatchTask;

public final class DescargasJsBridge {
    public final DescargasActivity activity;

    public DescargasJsBridge(DescargasActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String ajustes() {
        return activity.downloadManager.settingsJson();
    }

    @JavascriptInterface
    public void borrar(String id) {
        activity.downloadManager.delete(id);
    }

    @JavascriptInterface
    public void cerrar() {
        activity.runOnUiThread(new DescargasRunnable(activity, 2));
    }

    @JavascriptInterface
    public void inteligentes(boolean enabled) {
        DownloadStore store = activity.downloadManager;
        // The preference is saved before the listeners are notified, so anything they read already
        // sees the new value.
        store.preferences.edit().putBoolean("inteligentes", enabled).apply();
        store.notifyListeners();
    }

    @JavascriptInterface
    public String lista() {
        return activity.downloadManager.listJson();
    }

    @JavascriptInterface
    public void pausar(String id) {
        DownloadStore store = activity.downloadManager;
        DownloadItem item = store.getItem(id);
        // Unknown ids and items in state "lista" are left as they are. Any other state becomes
        // "pausada", is saved, and is announced.
        if (item == null || "lista".equals(item.state)) {
            return;
        }
        item.state = "pausada";
        store.saveState(true);
        store.notifyListeners();
    }

    @JavascriptInterface
    public void reanudar(String id) {
        activity.downloadManager.retry(id);
    }

    @JavascriptInterface
    public void renovar() {
        activity.downloadManager.renewIfNeeded(true);
    }

    @JavascriptInterface
    public void soloWifi(boolean enabled) {
        DownloadStore store = activity.downloadManager;
        store.preferences.edit().putBoolean("soloWifi", enabled).apply();
        store.notifyListeners();
        // Turning Wi-Fi-only on or off may allow pending downloads to start, so the service is
        // checked right after.
        store.startServiceIfPending();
    }

    @JavascriptInterface
    public String tema() {
        ThemePreferences tp = ThemePreferences.load(this.activity);
        // The mask drops the alpha byte. For example, 0xFF121212 gives "#121212".
        String bg = String.format("#%06x", tp.backgroundColor & 0xffffff);
        String card = String.format("#%06x", tp.cardColor & 0xffffff);
        // light is written bare, as a JSON boolean.
        return "{\"id\":\"" + tp.themeId + "\",\"fondo\":\"" + bg + "\",\"tarjeta\":\"" + card + "\",\"claro\":" + tp.light + "}";
    }

    @JavascriptInterface
    public void ver(String id) {
        DispatchTask task = new DispatchTask(this, 7, id);
        activity.runOnUiThread(task);
    }
}

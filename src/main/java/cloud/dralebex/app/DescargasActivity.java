package cloud.dralebex.app;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

// Pantalla de descargas: la pagina descargas.html (servida desde los assets) con el puente
// PNDescargas; se refresca cuando cambia la lista.
public final class DescargasActivity extends Activity {

    public DownloadStore downloadManager;
    public WebView webView;
    public final ActivityRef listener = new ActivityRef(this, 0);
    public boolean refreshPending;
    public long lastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadManager = DownloadStore.getInstance(this);
        ThemePreferences theme = ThemePreferences.load(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(theme.backgroundColor));
        theme.applyToActivity(this);
        webView = new WebView(this);
        webView.setBackgroundColor(theme.backgroundColor);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setTextZoom(100);
        // La pagina llama al puente por este nombre.
        webView.addJavascriptInterface(new DescargasJsBridge(this), "PNDescargas");
        webView.setWebViewClient(new ActivityWebViewClient(this, 0));
        setContentView(webView);
        webView.loadUrl("https://pn.local/descargas.html");
        downloadManager.listeners.addIfAbsent(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // al volver del reproductor la posicion guardada pudo cambiar
        requestRefresh();
    }

    @Override
    protected void onDestroy() {
        downloadManager.listeners.remove(listener);
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /** Pide a la pagina que recargue la lista, como mucho una vez cada 500 ms; el ultimo se aplaza. */
    public final void requestRefresh() {
        if (webView == null) return;
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime >= 500L) {
            lastRefreshTime = now;
            webView.evaluateJavascript("window.pnRefrescar&&pnRefrescar()", null);
        } else if (!refreshPending) {
            refreshPending = true;
            webView.postDelayed(new DescargasRunnable(this, 0), 520L);
        }
    }
}

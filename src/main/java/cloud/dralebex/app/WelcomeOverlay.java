package cloud.dralebex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pantalla de bienvenida configurable que cubre la actividad al abrir. Su configuracion e imagen
 * las renueva TaskRunnable 15 en segundo plano para el siguiente inicio.
 */
public final class WelcomeOverlay {
    public final Context context;
    /** configuracion de la bienvenida: version, activo, segundos, saltar, fondo, imagen, archivo. */
    public final SharedPreferences prefs;
    public View overlayView;
    public Runnable finishCallback;
    /** ya paso el tiempo configurado. */
    public boolean ready = false;
    /** la pagina ya muestra contenido (o fallo): se retira en cuanto este lista. */
    public boolean dismissRequested = false;

    public WelcomeOverlay(PrincipalActivity activity) {
        this.context = activity;
        this.prefs = activity.getSharedPreferences("bienvenida", Context.MODE_PRIVATE);
    }

    public boolean isVisible() {
        return overlayView != null;
    }

    /** Quita la bienvenida (una sola vez) y luego corre el callback. */
    public void dismiss(Runnable callback) {
        View view = overlayView;
        if (view == null) return;
        overlayView = null;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
        if (callback != null) callback.run();
    }

    public int dp(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** GET de url; falla si la respuesta no es 200 o pasa de maxBytes. */
    public static byte[] download(int maxBytes, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (out.size() + n > maxBytes) throw new IOException("demasiado grande");
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}

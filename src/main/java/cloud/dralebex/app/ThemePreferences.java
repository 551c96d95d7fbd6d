/*
 * Reads the theme stored in the tema shared preferences and colours an activity's system bars with
 * it. When keys are missing, load falls back to id negro, dark background and card colours, and a
 * dark theme. applyToActivity paints the status and navigation bars with the background colour and
 * switches their icons to the dark variant when the theme is light.
 */
package cloud.dralebex.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/** Tema elegido en la web (guardado por WebBridge.tema en las preferencias "tema"). */
public final class ThemePreferences {
    public final String themeId;
    public final int backgroundColor;
    public final int cardColor;
    public final boolean light;

    public ThemePreferences(String id, int fondo, int tarjeta, boolean claro) {
        this.themeId = id;
        this.backgroundColor = fondo;
        this.cardColor = tarjeta;
        this.light = claro;
    }

    public static ThemePreferences load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tema", Context.MODE_PRIVATE);
        return new ThemePreferences(prefs.getString("id", "negro"), prefs.getInt("fondo", 0xFF0F0F0F),
                prefs.getInt("tarjeta", 0xFF1F1F1F), prefs.getBoolean("claro", false));
    }

    /** Barras del sistema del color de fondo, con iconos oscuros en un tema claro. */
    @SuppressWarnings("deprecation")
    public void applyToActivity(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(backgroundColor);
        window.setNavigationBarColor(backgroundColor);
        if (Build.VERSION.SDK_INT >= 30) {
            int mask = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
            // The mask limits the change to these two flags. Passing 0 clears them for a dark
            // theme and passing the mask sets them, while other appearance bits are left as they
            // were.
            window.getDecorView().getWindowInsetsController().setSystemBarsAppearance(light ? mask : 0, mask);
        } else {
            View decor = window.getDecorView();
            int mask = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | (Build.VERSION.SDK_INT >= 26 ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);
            // The two light flags are cleared first so that switching from a light theme to a dark
            // one removes them, and other UI flags are kept.
            int flags = decor.getSystemUiVisibility() & ~mask;
            decor.setSystemUiVisibility(light ? flags | mask : flags);
        }
    }
}

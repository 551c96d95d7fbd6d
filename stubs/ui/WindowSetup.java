// Stand-in for androidx.core's WindowCompat.setDecorFitsSystemWindows(window, false): edge to edge.
package ui;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class WindowSetup {
    @SuppressWarnings("deprecation")
    public static void apply(Window window) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}

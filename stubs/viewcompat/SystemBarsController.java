// Stand-in for androidx.core's WindowInsetsControllerCompat: mode 0 uses the old system UI flags,
// mode 1 the platform WindowInsetsController (API 30+).
package viewcompat;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import support.KeyboardController;

@SuppressWarnings("deprecation")
public class SystemBarsController {
    public final int mode;
    public final Window window;
    /** mode 0: the KeyboardController; mode 1: the window's WindowInsetsController. */
    public final Object platformController;

    public SystemBarsController(Window window, KeyboardController keyboard, int mode) {
        this.mode = mode;
        this.window = window;
        this.platformController = mode == 0 ? keyboard : window.getInsetsController();
    }

    public void unsetSystemUiFlag(int flag) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flag);
    }

    public void setSystemUiFlag(int flag) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flag);
    }

    /** Hides the status and navigation bars. */
    public void hide() {
        if (mode == 0) {
            setSystemUiFlag(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ((WindowInsetsController) platformController).hide(WindowInsets.Type.systemBars());
        }
    }

    /** Hidden bars come back for a moment on a swipe. */
    public void setTransientBehavior() {
        if (mode == 0) {
            unsetSystemUiFlag(View.SYSTEM_UI_FLAG_IMMERSIVE);
            setSystemUiFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            ((WindowInsetsController) platformController)
                    .setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }
}

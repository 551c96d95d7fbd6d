// Stand-in for androidx.core's WindowInsetsControllerCompat API 35 implementation.
package viewcompat;

import android.view.Window;

import support.KeyboardController;

/**
 * Adds nothing to its parent here, so mode 0 still uses the old flags; the androidx API 35
 * implementation always uses the platform WindowInsetsController.
 */
public final class SystemBarsControllerApi35 extends SystemBarsController {
    public SystemBarsControllerApi35(Window window, KeyboardController keyboard, int mode) {
        super(window, keyboard, mode);
    }
}

// Stand-in for androidx.core's WindowInsetsControllerCompat API 26 implementation.
package viewcompat;

import android.view.Window;

import support.KeyboardController;

public final class SystemBarsControllerApi26 extends SystemBarsController {
    /**
     * Adds nothing to its parent, whereas the androidx API 26 implementation adds light navigation
     * bar control.
     */
    public SystemBarsControllerApi26(Window window, KeyboardController keyboard, int mode) {
        super(window, keyboard, mode);
    }
}

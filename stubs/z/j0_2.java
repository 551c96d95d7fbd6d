// Stand-in for androidx.core's WindowInsetsCompat (minified name): wraps the platform insets (API 30+).
package z;

import android.view.WindowInsets;

public final class j0_2 {
    /** insets ya consumidos. */
    public static final j0_2 b = new j0_2(WindowInsets.CONSUMED);

    public final Impl a;

    public j0_2(WindowInsets insets) {
        this.a = new Impl(insets);
    }

    /**
     * Always calls the API 30 WindowInsets methods directly, unlike androidx's WindowInsetsCompat,
     * which picks a version-specific implementation so it also works on older Android releases.
     */
    public static final class Impl {
        public final WindowInsets insets;

        Impl(WindowInsets insets) {
            this.insets = insets;
        }

        /** Insets of the compat type mask (1 status, 2 navigation, 4 caption, 8 ime, 128 cutout, 512 overlays). */
        public s.b_2 f(int mask) {
            return s.b_2.of(insets.getInsets(platformTypes(mask)));
        }

        public s.b_2 g(int mask) {
            return s.b_2.of(insets.getInsetsIgnoringVisibility(platformTypes(mask)));
        }
    }

    public static int platformTypes(int mask) {
        int types = 0;
        if ((mask & 1) != 0) types |= WindowInsets.Type.statusBars();
        if ((mask & 2) != 0) types |= WindowInsets.Type.navigationBars();
        if ((mask & 4) != 0) types |= WindowInsets.Type.captionBar();
        if ((mask & 8) != 0) types |= WindowInsets.Type.ime();
        if ((mask & 16) != 0) types |= WindowInsets.Type.systemGestures();
        if ((mask & 32) != 0) types |= WindowInsets.Type.mandatorySystemGestures();
        if ((mask & 64) != 0) types |= WindowInsets.Type.tappableElement();
        if ((mask & 128) != 0) types |= WindowInsets.Type.displayCutout();
        if ((mask & 512) != 0 && android.os.Build.VERSION.SDK_INT >= 34) types |= WindowInsets.Type.systemOverlays();
        return types;
    }
}

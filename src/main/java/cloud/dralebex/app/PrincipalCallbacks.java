package cloud.dralebex.app;

import U1.b6;

import android.view.View;

import z.j0_2;

/**
 * Scan cancel reports "cancelado", failure reports "error", and success passes on the scanned
 * value. c() handles window insets. run() is the welcome overlay's finish: once it has left, the
 * theme's bar colours come back (unless a fullscreen video keeps the bars hidden).
 */
public final class PrincipalCallbacks implements z.n_2, a2.e_2, a2.b_2, a2.d_2, Runnable {
    public final PrincipalActivity activity;

    public PrincipalCallbacks(PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        this.activity.sendQrResult(null, "cancelado");
    }

    @Override
    public final void b(Object obj) {
        v2.a_2 result = (v2.a_2) obj;
        PrincipalActivity principalActivity = this.activity;
        principalActivity.sendQrResult(((b6) result.a.g).h, null);
    }

    @Override
    public final j0_2 c(View view, j0_2 insets) {
        PrincipalActivity principalActivity = this.activity;
        s.b_2 bars = insets.a.f(647);
        int imeBottom = insets.a.f(8).d;
        int barsBottom = bars.d;
        int bottomPx = 0;
        // The keyboard counts as shown only when its bottom inset exceeds the bars' bottom.
        boolean imeShown = imeBottom > barsBottom;
        // Sides follow the bars. Bottom padding is the keyboard height only while it is shown.
        view.setPadding(bars.a, 0, bars.c_2, imeShown ? imeBottom : 0);
        int topPx = Math.max(bars.b, insets.a.g(1).b);
        // Insets are not reported while a custom view is shown.
        if (principalActivity.customView == null) {
            // The bottom inset is only reported to the page while the keyboard is hidden.
            if (!imeShown) {
                bottomPx = bars.d;
            }
            // Pushed only when the pixel values change. They are sent as dp to one decimal, e.g.
            // 100 px at density 2.75 → 36.4.
            if (topPx != principalActivity.topInsetPx || bottomPx != principalActivity.bottomInsetPx) {
                float density = principalActivity.getResources().getDisplayMetrics().density;
                principalActivity.topInsetPx = topPx;
                principalActivity.topInset = Math.round((topPx * 10.0) / density) / 10.0;
                principalActivity.bottomInsetPx = bottomPx;
                principalActivity.bottomInset = Math.round((bottomPx * 10.0) / density) / 10.0;
                principalActivity.pushInsets();
            }
        }
        return j0_2.b;
    }

    @Override
    public final void run() {
        if (activity.customView == null) {
            activity.theme.applyToActivity(activity);
        }
    }

    @Override
    public final void p(Exception exc) {
        this.activity.sendQrResult(null, "error");
    }
}

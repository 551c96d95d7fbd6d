package cloud.dralebex.app;

import android.view.OrientationEventListener;

public final class PrincipalOrientationListener extends OrientationEventListener {
    public final PrincipalActivity activity;

    public PrincipalOrientationListener(PrincipalActivity activity, PrincipalActivity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int degrees) {
        // -1 is ORIENTATION_UNKNOWN, e.g. a device lying flat.
        if (degrees == -1) {
            return;
        }
        PrincipalActivity activity = this.activity;
        int angle = degrees;
        if (!activity.retryEnabled) {
            angle -= 90;
        }
        // Folds the angle into 0–179. With retryEnabled false, 10° → -80 → 100 and returns, while
        // 100° → 10 passes on.
        int normalized = ((angle % 180) + 180) % 180;
        if (normalized > 30 && normalized < 150) {
            return;
        }
        // One-shot: the listener disables itself and unlocks rotation (-1) unless a custom view is
        // shown.
        OrientationEventListener listener = activity.orientationListener;
        if (listener != null) {
            listener.disable();
            activity.orientationListener = null;
        }
        if (activity.customView == null) {
            activity.setRequestedOrientation(-1);
        }
    }
}

package cloud.dralebex.app;

import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public final class PrincipalOrientationListener extends OrientationEventListener {
    public final PrincipalActivity activity;

    public PrincipalOrientationListener(PrincipalActivity activity, PrincipalActivity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int degrees) {
        // No angle is known, e.g. for a device lying flat.
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        PrincipalActivity activity = this.activity;
        int angle = degrees;
        if (!activity.naturalPortrait) {
            angle -= 90;
        }
        // Folds the angle into 0–179. With naturalPortrait false, 10° → -80 → 100 and returns, while
        // 100° → 10 passes on.
        int normalized = ((angle % 180) + 180) % 180;
        if (normalized > 30 && normalized < 150) {
            return;
        }
        // One-shot: the listener disables itself and unlocks rotation unless a custom view is
        // shown.
        OrientationEventListener listener = activity.orientationListener;
        if (listener != null) {
            listener.disable();
            activity.orientationListener = null;
        }
        if (activity.customView == null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}

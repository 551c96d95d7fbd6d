/*
 * Handles the result of the page's content-ready check. It clears contentCheckStarted so another
 * check can start. While the welcome overlay is visible, a result of exactly "true" or an offline
 * screen hides the splash and requests the overlay's dismissal. Any other result schedules
 * checkContentReady again 150 ms later through PrincipalActivityTask code 8. This repeats until
 * one of those holds or the overlay is no longer visible.
 */
package cloud.dralebex.app;

import android.view.View;
import android.webkit.ValueCallback;

public final class JsResultCallback implements ValueCallback<String> {
    public final PrincipalActivity activity;

    public JsResultCallback(PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(String result) {
        activity.contentCheckStarted = false;
        WelcomeOverlay overlay = activity.splashOverlay;
        if (overlay != null && overlay.isVisible()) {
            if (activity.offlineShown || "true".equals(result)) {
                activity.splashView.animate().cancel();
                activity.splashView.setVisibility(View.GONE);
                overlay.dismissRequested = true;
                if (overlay.ready) {
                    overlay.dismiss(overlay.finishCallback);
                }
            } else {
                activity.rootLayout.postDelayed(new PrincipalActivityTask(activity, 8), 150L);
            }
        }
    }
}

/*
 * Handles a click by kind and casts target and extra to what that kind needs. Kind 0 dismisses a
 * WelcomeOverlay with extra as its Runnable. Kind 1 disables a retry TextView and reloads the
 * activity's WebView. Kind 6 opens DescargasActivity. Other kinds do nothing.
 */
package cloud.dralebex.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.image.TaskRunnable;

/** Clicks by kind: 0 salta la bienvenida, 1 reintenta la carga, 6 abre las descargas. */
public final class ClickHandler implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object extra;

    /**
     * Types are not checked here, so a target or extra that does not match its kind throws
     * ClassCastException only when the view is clicked.
     */
    public ClickHandler(Object target, int kind, Object extra) {
        this.target = target;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((WelcomeOverlay) target).dismiss((Runnable) extra);
                return;
            case 1: {
                PrincipalActivity activity = (PrincipalActivity) target;
                TextView retry = (TextView) extra;
                retry.setEnabled(false);
                retry.setText("Cargando...");
                // Without a WebView the button still stays disabled until the delayed task runs.
                if (activity.webView != null) activity.webView.reload();
                // If no load callback gives the button back first, it comes back after 3 s.
                retry.postDelayed(new TaskRunnable(19, retry), 3000L);
                return;
            }
            case 6: {
                Activity activity = (Activity) target;
                activity.startActivity(new Intent(activity, DescargasActivity.class));
                return;
            }
            default:
                return;
        }
    }
}

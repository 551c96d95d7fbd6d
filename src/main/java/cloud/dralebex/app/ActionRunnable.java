/*
 * Runs one UI-thread action picked by the code given at construction. Code 0 works on the Cast
 * context, code 1 opens a route-control dialog, and any other code opens DescargasActivity.
 * WebBridge passes 0 from castTerminar, 1 from castControl and 2 from abrirDescargas.
 */
package cloud.dralebex.app;

import android.content.Intent;
import android.view.ContextThemeWrapper;

public final class ActionRunnable implements Runnable {

    public final int action;
    public final WebBridge bridge;

    public ActionRunnable(WebBridge bridge, int action) {
        this.action = action;
        this.bridge = bridge;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // Termina la sesión de Cast activa.
                u1.a_2 castContext = bridge.activity.castListener.castContext;
                // With no Cast context nothing happens and the method returns.
                if (castContext != null) {
                    E1.s_2.c();
                    castContext.c_2.b(true);
                }
                return;
            case 1:
                CastManager castManager = bridge.activity.castListener;
                // The dialog is shown only while getRemoteClient() returns a client. Without one
                // the case returns and no UI appears.
                if (castManager.getRemoteClient() != null) {
                    new androidx.mediarouter.app.q(
                            new ContextThemeWrapper(castManager.activity, 2131820770)
                    ).show();
                }
                return;
        }
        // Every code other than 0 and 1 reaches this line, and abrirDescargas uses 2.
        bridge.activity.startActivity(new Intent(bridge.activity, DescargasActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

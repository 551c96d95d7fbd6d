/*
 * Carries a string from the page's JavaScript to the UI thread and acts on it according to the
 * action code. Code 0 shows the string in a long Toast. Code 1 treats it as a Cast request id: it
 * is answered through CastManager.sendResponse, or it is kept as the pending request while a
 * route-chooser dialog is open. Any other code opens ReproductorActivity with the string as its
 * "id" extra. WebBridge uses 0 from aviso, 1 from castElegir and 2 from descargaVer.
 */
package cloud.dralebex.app;

import S0.G_2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

public final class JsActionRunnable implements Runnable {

    public final int action;
    public final WebBridge bridge;
    public final String text;

    public JsActionRunnable(WebBridge bridge, String text, int action) {
        this.action = action;
        this.bridge = bridge;
        this.text = text;
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                Toast.makeText(bridge.activity, text, Toast.LENGTH_LONG).show();
                return;
            case 1:
                CastManager listener = bridge.activity.castListener;
                // If Cast is unavailable, the request is answered at once with false and "cancel",
                // and no dialog is built.
                if (!listener.available) {
                    listener.sendResponse(text, false, "cancel");
                } else if (listener.getRemoteClient() != null) {
                    listener.sendResponse(text, true, null); // sesión ya activa
                } else {
                    // Selector combinado de rutas, leído directamente del contexto de Cast.
                    u1.a_2 ctx = listener.castContext;
                    E1.s_2.c();
                    // selector stays null when the remote call throws a RemoteException, and that
                    // leads to the cancel reply below.
                    S0.x_2 selector = null;
                    try {
                        R1.a_2 iface = (u1.j_2) ctx.b;
                        Parcel parcel = iface.x0(iface.M(), 1);
                        Bundle bundle = (Bundle) com.google.android.gms.internal.cast.E_2.a(parcel,
                                Bundle.CREATOR);
                        parcel.recycle();
                        selector = S0.x_2.b(bundle);
                    } catch (RemoteException e) {
                        u1.a_2.k.a(e, "Unable to call %s on %s.", "getMergedSelectorAsBundle",
                                u1.l_2.class.getSimpleName());
                    }
                    if (selector == null) {
                        listener.sendResponse(text, false, "cancel");
                    } else {
                        // Una petición anterior aún sin responder se cancela.
                        if (listener.pendingRequest != null) {
                            // Only one id is held at a time, so a new request first answers the
                            // old id with "cancel".
                            listener.sendResponse(listener.pendingRequest, false, "cancel");
                        }
                        listener.pendingRequest = text;
                        // sessionStarting is cleared before the dialog opens. The dismiss listener
                        // set below gets this same CastManager, so it can see the pending id.
                        listener.sessionStarting = false;
                        ContextThemeWrapper themedContext = new ContextThemeWrapper(
                                listener.activity, 2131820770);
                        androidx.mediarouter.app.d_2 dialog =
                                new androidx.mediarouter.app.d_2(themedContext);
                        androidx.mediarouter.app.a_2 adapter = dialog.l;
                        G_2 router = dialog.k;
                        // The selector is applied only when it differs from the dialog's current
                        // one. The router callback is removed and registered again with it only
                        // while dialog.z is true, and dialog.j() runs after any change.
                        if (!dialog.m.equals(selector)) {
                            dialog.m = selector;
                            if (dialog.z) {
                                router.f(adapter);
                                router.a(selector, adapter, 1);
                            }
                            dialog.j();
                        }
                        dialog.setOnDismissListener(new CastDismissListener(listener));
                        dialog.show();
                    }
                }
                return;
        }
        // Codes other than 0 and 1 end here. descargaVer passes a download key, so the player
        // receives that key as "id".
        Context context = bridge.activity;
        context.startActivity(new Intent(context, ReproductorActivity.class).putExtra("id", text).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

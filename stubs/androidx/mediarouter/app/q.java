// Stand-in for MediaRouter's controller dialog: shows the session's device and a button that stops it.
package androidx.mediarouter.app;

import android.app.AlertDialog;
import android.content.Context;

import castsession.CastHub;

public class q extends AlertDialog {
    public q(Context context) {
        super(context);
        CastHub hub = CastHub.shared;
        setTitle(hub.device);
        setButton(BUTTON_POSITIVE, "Detener", (dialog, which) -> hub.sessions.b(true));
    }
}

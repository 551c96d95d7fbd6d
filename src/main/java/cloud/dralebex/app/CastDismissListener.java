package cloud.dralebex.app;

import android.content.DialogInterface;

import app.image.TaskRunnable;

/** Al cerrarse el selector de dispositivos, una petición sin respuesta se cancela (TaskRunnable 21). */
public final class CastDismissListener implements DialogInterface.OnDismissListener {
    public final CastManager castManager;

    public CastDismissListener(CastManager castManager) {
        this.castManager = castManager;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        new TaskRunnable(21, castManager).run();
    }
}

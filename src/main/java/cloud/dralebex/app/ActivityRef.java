package cloud.dralebex.app;

import android.app.Activity;

// Actividad que escucha cambios de la lista de descargas;
// type elige como se refresca.
public final class ActivityRef {

    /**
     * 0 refreshes a DescargasActivity; any other value refreshes a PrincipalActivity.
     */
    public final int type;
    public final Activity activity;

    public ActivityRef(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}

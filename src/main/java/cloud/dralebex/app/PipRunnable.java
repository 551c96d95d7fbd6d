package cloud.dralebex.app;

import android.util.Rational;

public final class PipRunnable implements Runnable {

    public final WebBridge bridge;
    public final double width;
    public final double height;

    public PipRunnable(WebBridge bridge, double width, double height) {
        this.bridge = bridge;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        PrincipalActivity activity = bridge.activity;
        if (!activity.isPipSupported()) return;
        // Relación real del vídeo, limitada al rango que admite PiP; 418/1000 quedaría por debajo
        // del mínimo 1:2.39, así que el numerador no baja de 419.
        if (width > 0 && height > 0) {
            double ratio = Math.max(1.0 / 2.39, Math.min(2.39, width / height));
            activity.pipAspectRatio = new Rational((int) Math.max(419, Math.round(ratio * 1000)), 1000);
        }
        if (activity.customView != null) {
            activity.enterPip();
        } else {
            activity.restoreNeeded = true;
            activity.rootLayout.postDelayed(new PrincipalActivityTask(activity, 7), 3000);
        }
    }

}

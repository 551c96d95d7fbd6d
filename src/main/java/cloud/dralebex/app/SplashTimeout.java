package cloud.dralebex.app;

/** Tiempos de la bienvenida. Kind 0: paso el tiempo configurado; kind 1: 8 s despues, se va igual. */
public final class SplashTimeout implements Runnable {
    public final WelcomeOverlay overlay;
    public final Runnable callback;
    public final int kind;

    public SplashTimeout(WelcomeOverlay overlay, Runnable callback, int kind) {
        this.overlay = overlay;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                overlay.ready = true;
                // Leaves now only if the page already asked for it; otherwise JsResultCallback does.
                if (overlay.dismissRequested) overlay.dismiss(callback);
                return;
            default:
                overlay.dismiss(callback);
                return;
        }
    }
}

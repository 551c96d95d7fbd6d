package app.runnables;

import cloud.dralebex.app.ActivityWebViewClient;
import cloud.dralebex.app.PrincipalActivity;

/**
 * Desvanece la instantanea de token. Kind 2: target es la PrincipalActivity (tope tras volver);
 * kind 4: target es su ActivityWebViewClient (tras terminar de cargar).
 */
public final class DelayedRunnable implements Runnable {
    public final int token;
    public final int kind;
    public final Object target;

    public DelayedRunnable(int token, int kind, Object target) {
        this.token = token;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                ((PrincipalActivity) target).fadeOutSnapshot(token);
                return;
            case 4:
                ((PrincipalActivity) ((ActivityWebViewClient) target).host).fadeOutSnapshot(token);
                return;
            default:
                return;
        }
    }
}

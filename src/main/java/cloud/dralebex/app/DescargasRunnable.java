/*
 * Runs on the UI thread to act on a DescargasActivity chosen by action: 0 clears refreshPending
 * and then asks for a refresh, 1 only asks for a refresh, and any other value closes the activity.
 */
package cloud.dralebex.app;

// Refresca o cierra DescargasActivity en el hilo de UI segun action.
public final class DescargasRunnable implements Runnable {

    public final int action;
    public final DescargasActivity activity;

    public DescargasRunnable(DescargasActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                activity.refreshPending = false;
                activity.requestRefresh();
                break;
            case 1:
                activity.requestRefresh();
                break;
            default:
                activity.finish();
                break;
        }
    }
}

/*
 * Runs a page call that carries an index. Kind 5 passes the index to selectSubtitle on the
 * activity's cast listener, and any other kind returns without doing anything.
 */
package actions;

import cloud.dralebex.app.WebBridge;

/** Calls of the page with an index, by kind: 5 castSubtitulo(index). */
public final class IndexedTask implements Runnable {
    public final int index;
    public final int kind;
    public final WebBridge bridge;

    public IndexedTask(int index, int kind, WebBridge bridge) {
        this.index = index;
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5:
                bridge.activity.castListener.selectSubtitle(index);
                return;
        }
    }
}

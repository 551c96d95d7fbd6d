/*
 * Runs a page call that carries two strings. Kind 4 hands first as the URL and second as the data
 * to load on the activity's cast listener, and any other kind does nothing.
 */
package calls;

import cloud.dralebex.app.WebBridge;

/** Calls of the page with two strings, by kind: 4 castCargar(url, datos). */
public final class TwoArgTask implements Runnable {
    public final WebBridge bridge;
    public final String first;
    public final String second;
    /**
     * Checked only in run, so an unknown kind is accepted here and silently ignored later.
     */
    public final int kind;

    public TwoArgTask(WebBridge bridge, String first, String second, int kind) {
        this.bridge = bridge;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                bridge.activity.castListener.load(first, second);
                return;
        }
    }
}

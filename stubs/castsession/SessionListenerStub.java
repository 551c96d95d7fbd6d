// Stand-in for the Cast SDK's binder stub that carries a SessionManagerListener to the session manager.
package castsession;

import android.os.Binder;

public final class SessionListenerStub extends Binder {
    public final SessionListener listener;

    public SessionListenerStub(SessionListener listener) {
        this.listener = listener;
    }
}

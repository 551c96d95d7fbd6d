// Stand-in for the Cast SDK's SessionManager: its listeners, the current session's media client, start and end.
package castsession;

import android.os.Handler;
import android.os.Looper;

import binder.BinderProxy;
import castmedia.MediaClient;

import java.util.ArrayList;
import java.util.List;

public final class SessionRegistry {
    public static final Logger logger = new Logger();

    public final List<SessionListenerStub> listeners = new ArrayList<>();
    public final BinderProxy binder = new BinderProxy(this);
    // The media client of the running session; null without one.
    public MediaClient client;

    // Starting is told at once; the device answers half a second later.
    public void start(String device) {
        for (SessionListenerStub stub : new ArrayList<>(listeners)) stub.listener.onSessionStarting();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            client = new MediaClient();
            for (SessionListenerStub stub : new ArrayList<>(listeners)) stub.listener.onSessionStarted(device);
        }, 500L);
    }

    // Ends the running session; stopCasting also stops what the device plays.
    public void b(boolean stopCasting) {
        if (client == null) return;
        for (SessionListenerStub stub : new ArrayList<>(listeners)) stub.listener.onSessionEnding();
        if (stopCasting) client.stop();
        client = null;
        for (SessionListenerStub stub : new ArrayList<>(listeners)) stub.listener.onSessionEnded();
    }

    public static final class Logger {
        public void error(Throwable error, String message, Object... args) {
        }
    }
}

// Stand-in for the Cast SDK's CastContext: its ICastContext proxy, session manager and logger.
package u1;

import castsession.SessionRegistry;

public class a_2 {
    public static final Logger k = new Logger();

    public final j_2 b = new j_2();
    public final SessionRegistry c_2;

    public a_2(SessionRegistry sessions) {
        c_2 = sessions;
    }

    public static final class Logger {
        public void a(Throwable error, String message, Object... args) {
        }
    }
}

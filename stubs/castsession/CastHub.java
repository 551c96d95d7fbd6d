// Stand-in for the Cast SDK's shared CastContext, with the device the run names (-Dcast.dispositivo), if any.
package castsession;

public final class CastHub extends u1.a_2 {
    // The last one made, as the SDK's shared instance; the router dialogs reach the device through it.
    public static CastHub shared;

    public final SessionRegistry sessions;
    public final String device;

    public CastHub() {
        super(new SessionRegistry());
        sessions = c_2;
        device = System.getProperty("cast.dispositivo");
        shared = this;
    }
}

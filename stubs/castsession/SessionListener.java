// Stand-in for the Cast SDK's SessionManagerListener (the callbacks a session start and end give).
package castsession;

public interface SessionListener {
    void onSessionStarting();

    void onSessionStarted(String deviceName);

    void onSessionEnding();

    void onSessionEnded();
}

// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package player;

public abstract class EventDispatcher {
    public abstract void sendEvent(int eventFlag, Object event);
}

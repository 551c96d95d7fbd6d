// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package events;

public final class ForwardingTask implements Runnable {
    public ForwardingTask(PlayerOwner owner, EventPayload payload, int kind) {
    }

    @Override
    public void run() {
    }
}

// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package runnables;

import analytics.EventTime;

public final class EventRunnable implements Runnable {
    public EventRunnable(EventTime eventTime, Object lock, int kind) {
    }

    @Override
    public void run() {
    }
}

// Stand-in for Play services' task listener queue (minified name): each listener hears the outcome once.
package U;

import java.util.ArrayDeque;

import a2.i_2;
import a2.l_2;

public final class b_2 {
    public final ArrayDeque<i_2> queue = new ArrayDeque<>();

    public synchronized void e(i_2 listener) {
        queue.add(listener);
    }

    /** Hands the finished task to every queued listener and empties the queue. */
    public void d(l_2 task) {
        while (true) {
            i_2 next;
            synchronized (this) {
                next = queue.poll();
            }
            if (next == null) return;
            next.c(task);
        }
    }
}

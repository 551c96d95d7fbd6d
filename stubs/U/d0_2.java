// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package U;

public class d0_2 {
    public MessageTarget a;
    public int d;
    public Object e;

    public synchronized void b(boolean z) {
    }
}

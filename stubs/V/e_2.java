// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package V;

public class e_2 {
    public ListenerSet k;

    public Object F() {
        return null;
    }

    public void K(Object eventTime, int eventFlag, c event) {
    }
}

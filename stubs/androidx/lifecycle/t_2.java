// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package androidx.lifecycle;

public abstract class t_2 {
    public abstract void d(l_2 event);
}

// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package R0;

public abstract class H_2 {
    public abstract void invalidate();
}

// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package R0;

public abstract class f {
    public abstract void d(boolean z);
}

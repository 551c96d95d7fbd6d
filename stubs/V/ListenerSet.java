// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package V;

public abstract class ListenerSet {
    public abstract void d();
}

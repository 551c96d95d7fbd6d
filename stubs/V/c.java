// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package V;

public final class c {
    public c(int kind) {
    }
}

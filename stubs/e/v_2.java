// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package e;

public abstract class v_2 {
    public static void b(v_2 v) {
    }
}

// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package U1;

public abstract class k3 {
    public static void a(String sectionName) {
    }
}

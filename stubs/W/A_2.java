// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package W;

public class A_2 {
    public boolean T0;
}

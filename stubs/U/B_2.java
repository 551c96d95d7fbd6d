// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package U;

public class B_2 {
    public PlayerImpl f;
}

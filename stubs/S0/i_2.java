// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package S0;

public class i_2 {
    public int n;
}

// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package W;

public class y_2 {
    public long h0;
    public ViewRef r;
}

// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package progress;

public class ProgressInfo {
    public int delta;
    public boolean hasPosition;
    public int position;
    public Object payload;
}

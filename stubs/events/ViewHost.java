// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package events;

public class ViewHost {
    public PlayerOwner playerOwner;
}

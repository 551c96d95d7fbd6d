// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package media;

public class TimelinePeriod {
    public long durationUs;
    public long positionInWindowUs;
}

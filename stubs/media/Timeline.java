// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package media;

public abstract class Timeline {
    public abstract boolean isEmpty();

    public abstract TimelinePeriod getPeriodByUid(Object uid, TimelinePeriod period);
}

// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package source;

public class MediaPeriodId {
    public Object periodUid;

    public boolean isAd() {
        return false;
    }
}

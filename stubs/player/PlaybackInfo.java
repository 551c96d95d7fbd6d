// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package player;

import media.Timeline;
import source.MediaPeriodId;

public class PlaybackInfo {
    public Timeline timeline;
    public MediaPeriodId periodId;
    public long positionUs;
    public long requestedPositionUs;
}

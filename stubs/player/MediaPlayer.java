// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package player;

import analytics.AnalyticsCollector;
import android.view.Surface;
import java.util.List;
import media.PlaybackMetadata;
import media.TimelinePeriod;

public class MediaPlayer {
    public int pendingCount;
    public int pendingPosition;
    public boolean pendingFlag;
    public int pendingWindowIndex;
    public long pendingPositionMs;
    public PlaybackInfo playbackInfo;
    public List<Object> timelineHolders;
    public TimelinePeriod tempPeriod;
    public PlaybackMetadata metadata;
    public EventDispatcher eventDispatcher;
    public AnalyticsCollector analytics;

    /**
     * Empty here: no state changes and no listener is told.
     */
    public void updatePlaybackInfo(PlaybackInfo info, int timelineChangeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityPositionUs, int oldWindowIndex, boolean repeatCurrent) {
    }

    /**
     * Ignores the surface.
     */
    public void setVideoSurface(Surface surface) {
    }
}

/*
 * Runs DispatchTask with kind 2 on a MediaPlayer whose updatePlaybackInfo is overridden to capture
 * the discontinuity position. The test then checks that position against the seeked PlaybackInfo's
 * position plus the period's offset inside its window, as the timeline reports it.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import media.Timeline;
import media.TimelinePeriod;
import org.junit.Test;
import player.MediaPlayer;
import player.PlaybackInfo;
import player.PlaylistTimeline;
import progress.ProgressInfo;
import source.MediaPeriodId;

// Kind 2: the position reported for a seek that moved playback.
public class DispatchTaskTest {

    @Test
    public void seekReportsPositionPlusThePeriodsOffsetInItsWindow() {
        // A one-element array lets the anonymous subclass write the captured value where the test
        // method can read it afterwards.
        long[] reported = new long[1];
        MediaPlayer player = new MediaPlayer() {
            @Override
            public void updatePlaybackInfo(PlaybackInfo info, int timelineChangeReason, boolean positionDiscontinuity,
                    int discontinuityReason, long discontinuityPositionUs, int oldWindowIndex, boolean repeatCurrent) {
                reported[0] = discontinuityPositionUs;
            }
        };
        // This timeline is never empty and fills any period it is asked for with the same values,
        // whatever the uid. The period is 10 s long and starts 5 s into its window.
        PlaylistTimeline timeline = new PlaylistTimeline() {
            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public TimelinePeriod getPeriodByUid(Object uid, TimelinePeriod period) {
                period.durationUs = 10000000L;
                period.positionInWindowUs = 5000000L;
                return period;
            }
        };
        // The player's list and holder fields are given empty or fresh objects, and both the
        // current and the seeked PlaybackInfo point at the same timeline.
        timeline.windows = new Timeline[0];
        player.timelineHolders = new ArrayList<>();
        player.tempPeriod = new TimelinePeriod();
        player.playbackInfo = new PlaybackInfo();
        player.playbackInfo.timeline = timeline;
        player.playbackInfo.periodId = new MediaPeriodId();
        PlaybackInfo seeked = new PlaybackInfo();
        seeked.timeline = timeline;
        seeked.periodId = new MediaPeriodId();
        seeked.positionUs = 2000000L;
        ProgressInfo update = new ProgressInfo();
        update.hasPosition = true;
        update.payload = seeked;
        // The player has one pending update and the ProgressInfo carries a delta of 1, together
        // with a position and the seeked PlaybackInfo as its payload.
        player.pendingCount = 1;
        update.delta = 1;

        new DispatchTask(player, 2, update).run();

        // 2,000,000 µs of seek position plus the period's 5,000,000 µs offset in its window gives
        // the expected 7,000,000 µs.
        assertEquals(7000000L, reported[0]);
    }
}

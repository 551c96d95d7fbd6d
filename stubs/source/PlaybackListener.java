// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package source;

import playback.PlaybackEvent;

public interface PlaybackListener {
    void onPlaybackEvent(PlaybackEvent event);
}

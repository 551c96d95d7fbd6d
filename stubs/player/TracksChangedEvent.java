// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package player;

import media.PlaybackMetadata;

public final class TracksChangedEvent {
    public TracksChangedEvent(PlaybackMetadata metadata) {
    }
}

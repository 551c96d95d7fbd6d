// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package player;

import media.Timeline;

public abstract class PlaylistTimeline extends Timeline {
    public Timeline[] windows;
}

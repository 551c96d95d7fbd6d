// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package events;

import android.os.Handler;
import player.PlayerHolder;

public class PlayerOwner {
    public PlayerHolder holder;
    public Handler handler;
}

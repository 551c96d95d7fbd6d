// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package video;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import java.util.List;

public class VideoSurfaceHolder {
    public SurfaceTexture texture;
    public Surface currentSurface;
    public List<Object> players;
}

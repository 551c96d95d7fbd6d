// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package h0;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class k_2 {
    public Object f;
    public SurfaceTexture l;
    public Surface m;
}

// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package w;

import android.net.Uri;

public class h_2 {
    public Uri a;
    public int f;
}

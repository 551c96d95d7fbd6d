// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package I0;

import android.graphics.Typeface;

public class b_2 {
    public b_2(Typeface typeface, Object metadataList) {
    }
}

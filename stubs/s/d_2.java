// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package s;

import android.content.Context;
import android.graphics.Typeface;

public class d_2 {
    public static final d_2 a = new d_2();

    public Typeface b(Context context, w.h_2[] fonts, int style) {
        return null;
    }
}

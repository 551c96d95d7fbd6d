// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package fonts;

import android.graphics.Typeface;

public interface FontCallback {
    void onFontReady(Typeface typeface);
}

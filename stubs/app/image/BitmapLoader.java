// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package app.image;

import android.graphics.Bitmap;

public abstract class BitmapLoader {
    public static void deliver(BitmapLoader loader, Bitmap bitmap) {
    }
}

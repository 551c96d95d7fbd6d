package cloud.dralebex.app;

import android.graphics.Bitmap;
import android.view.PixelCopy;

public final class ScreenshotCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final PrincipalActivity activity;
    public final int requestId;
    public final Bitmap bitmap;
    public final int orientation;

    public ScreenshotCopyListener(PrincipalActivity activity, int requestId, Bitmap bitmap, int orientation) {
        this.activity = activity;
        this.requestId = requestId;
        this.bitmap = bitmap;
        this.orientation = orientation;
    }

    @Override
    public final void onPixelCopyFinished(int result) {
        // The bitmap is kept only if pauseCount still equals requestId, so
        // a copy that finishes after a later pause is dropped. A failure leaves the snapshot as it
        // was.
        if (result == PixelCopy.SUCCESS) {
            if (requestId == activity.pauseCount) {
                activity.snapshot = this.bitmap;
                activity.savedOrientation = orientation;
            }
        }
    }
}

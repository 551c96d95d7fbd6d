// Stand-in for the PictureInPictureParams.Builder calls of API 31+.
package pip;

import android.app.PictureInPictureParams;

public final class PipParamsCompat {
    public static void setAutoEnterEnabled(PictureInPictureParams.Builder builder, boolean enabled) {
        builder.setAutoEnterEnabled(enabled);
    }

    /** Video content: seamless resize off. */
    public static void setSeamlessResize(PictureInPictureParams.Builder builder) {
        builder.setSeamlessResizeEnabled(false);
    }
}

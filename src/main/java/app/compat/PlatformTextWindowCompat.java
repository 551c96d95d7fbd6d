/*
 * Static helpers for precomputed text parameters, display cutout modes on window layout
 * parameters, and media session remote user info.
 */
package app.compat;

import android.media.session.MediaSessionManager;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;

public abstract class PlatformTextWindowCompat {
    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }

    public static void setShortEdgesCutoutMode(WindowManager.LayoutParams p) {
        // Content may extend into cutouts on the short edges.
        p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        // The mode is written as given, so it must be one of the WindowManager.LayoutParams cutout
        // mode constants.
        lp.layoutInDisplayCutoutMode = mode;
    }

    public static void newRemoteUserInfo(String packageName, int pid, int uid) {
        new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }
}

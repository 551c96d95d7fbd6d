package toggle;

import android.view.WindowManager;

import cloud.dralebex.app.PrincipalActivity;
import cloud.dralebex.app.WebBridge;

/** Kind 1 (PNApp.pantalla): la pagina avisa si un video se reproduce. */
public final class ToggleTask implements Runnable {
    public final WebBridge bridge;
    public final boolean playing;
    public final int kind;

    public ToggleTask(WebBridge bridge, boolean playing, int kind) {
        this.bridge = bridge;
        this.playing = playing;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                PrincipalActivity activity = bridge.activity;
                activity.isPlaying = playing;
                // Screen stays on only while a video plays.
                if (playing) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // The PiP action's label and auto-enter follow isPlaying, so the params are rebuilt.
                if (activity.isPipSupported()) {
                    try {
                        activity.setPictureInPictureParams(activity.buildPipParams());
                    } catch (Exception ignorado) {}
                }
                return;
            }
            default:
                return;
        }
    }
}

package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cloud.dralebex.app.PrincipalActivity;

/** Receptor de la actividad principal. Kind 4: la accion del PiP pausa o reanuda el video de la pagina. */
public final class ForegroundReceiver extends BroadcastReceiver {
    public final int kind;
    public final PrincipalActivity activity;

    public ForegroundReceiver(int kind, PrincipalActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 4:
                if (PrincipalActivity.ACTION_PIP_PAUSA.equals(intent.getAction()) && activity.webView != null) {
                    // The page's watcher then reports the new state through PNApp.pantalla.
                    activity.webView.evaluateJavascript("(function(){var f=document.fullscreenElement,"
                            + "v=f&&f.tagName==='VIDEO'?f:(f||document).querySelector('video');"
                            + "if(v){if(v.paused)v.play();else v.pause()}})()", null);
                }
                return;
            default:
                return;
        }
    }
}

/*
 * Runs one PrincipalActivity action chosen by code, so a single Runnable type can be posted or
 * scheduled for many delayed jobs. Codes 0 to 10 each map to one activity call or flag change. Any
 * other code starts a scan session whose outcome goes to PrincipalCallbacks.
 */
package cloud.dralebex.app;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

public final class PrincipalActivityTask implements Runnable {
    public final int code;
    public final PrincipalActivity activity;

    public PrincipalActivityTask(PrincipalActivity activity, int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                WebView webView = activity.webView;
                // Timers are paused only when sInstanceCount is at most 0, so they keep running
                // while that count is positive.
                if (webView != null && PrincipalActivity.sInstanceCount <= 0) {
                    webView.pauseTimers();
                    return;
                }
                return;
            case 1:
                activity.fadeOutSplashView();
                return;
            case 2:
                activity.setupContent(null);
                return;
            case 3:
                activity.dispatchDownloadsEvent();
                return;
            case 4:
                activity.splashView.setVisibility(View.GONE);
                return;
            case 5:
                // Clears the flag before dispatching, so a new dispatch can be scheduled while
                // this one runs.
                activity.dispatchScheduled = false;
                activity.dispatchDownloadsEvent();
                return;
            case 6:
                activity.enterPip();
                return;
            case 7:
                activity.restoreNeeded = false;
                return;
            case 8:
                activity.checkContentReady();
                return;
            case 9:
                activity.applyBrightness();
                return;
            case 10:
                // Asks for the notification permission only once.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Below API 33 nothing is requested.
                    if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("descargas", Context.MODE_PRIVATE);
                        if (!sharedPreferences.getBoolean("pidioAvisos", false)) {
                            // The flag is saved before the request, so a denied or dismissed
                            // prompt is not shown again.
                            sharedPreferences.edit().putBoolean("pidioAvisos", true).apply();
                            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 62);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                // Reached for every code above 10. Success, cancel and failure of the session each
                // come back through a PrincipalCallbacks on the main executor.
                w2.a_2 options = new w2.a_2(256, true);
                try {
                    a2.l_2 session = new x2.b_2(activity, options).b();
                    U.b_2 task = session.b;
                    L1.a_2 mainExecutor = a2.h_2.a;
                    PrincipalCallbacks listener = new PrincipalCallbacks(activity);
                    session.b(mainExecutor, listener);
                    PrincipalCallbacks cancelListener = new PrincipalCallbacks(activity);
                    task.e(new a2.i_2(mainExecutor, (a2.b_2) cancelListener));
                    session.k();
                    PrincipalCallbacks listener2 = new PrincipalCallbacks(activity);
                    task.e(new a2.i_2(mainExecutor, (a2.d_2) listener2));
                    session.k();
                    return;
                } catch (Exception e) {
                    // Any exception while setting up the session is reported as "error", like a
                    // failed scan.
                    activity.sendQrResult(null, "error");
                    return;
                }
        }
    }
}

// Stand-in for androidx.core's SplashScreen compat (API 31+): the system splash leaves at once so
// the app's own brand splash shows.
package startup;

import android.app.Activity;
import android.window.SplashScreenView;

public final class StartupCompat {
    public static void apply(Activity activity) {
        activity.getSplashScreen().setOnExitAnimationListener(SplashScreenView::remove);
    }
}

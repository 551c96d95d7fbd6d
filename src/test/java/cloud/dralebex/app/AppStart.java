/*
 * Starts the local servers, launches PrincipalActivity through Robolectric, then dumps the visible
 * view tree twice: once right after setup and once after fifteen one-second steps of the main
 * looper. print walks the tree depth first, indenting two spaces per level and tagging text,
 * images, backgrounds and WebView state.
 */
package cloud.dralebex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.StandInServers;

/**
 * The app's start (README): Robolectric hosts the app. Builds the launcher activity from the
 * manifest's launcher intent with the stand-in servers up, lets its posted work run, and prints
 * what the screen holds. The test command leaves it out (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServers.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher component comes from the manifest's launcher intent rather than a
        // hard-coded class. asSubclass fails at once if that component is not a PrincipalActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PrincipalActivity activity = (PrincipalActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(PrincipalActivity.class), launch)
                .setup().get();
        System.out.println("== al abrir " + launch.getComponent().flattenToShortString());
        print(activity.getWindow().getDecorView(), "");
        // Each step advances the looper's clock by one second, then sleeps 100 ms of real time so
        // that work from other threads can post results before the next step.
        for (int second = 1; second <= 15; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        System.out.println("== 15 s despues");
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // Returning here skips the whole subtree, so children of a hidden or fully transparent
        // view are never printed.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) line.append(" [imagen]");
        // A background is tagged only on leaves or empty groups, so containers that merely paint
        // behind their children add no noise.
        if (view.getBackground() != null && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            line.append(" [fondo]");
        }
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            // For a WebView the line also shows the last URL it loaded and whether a JavaScript
            // interface named PNApp is attached.
            line.append(" url=").append(shadowOf(web).getLastLoadedUrl())
                    .append(" PNApp=").append(shadowOf(web).getJavascriptInterface("PNApp") != null);
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}

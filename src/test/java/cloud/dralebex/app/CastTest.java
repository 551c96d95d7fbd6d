/*
 * Checks the cast calls that the PNApp WebBridge offers the page. The device is named through the
 * cast.dispositivo system property, which start sets before building the activity. Results reach
 * the page as evaluated JavaScript, so answer reads the WebView's last evaluated script. choose
 * clicks the first entry in the latest dialog's list, and idle advances the main looper's clock.
 */
package cloud.dralebex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    ActivityController<PrincipalActivity> controller;
    PrincipalActivity activity;
    WebBridge app;

    /**
     * The servers are started once for the whole class, not before each test.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /**
     * The property is cleared after each test so a device named in one test cannot show up in the
     * next, where start(null) expects none.
     */
    @After
    public void clear() {
        System.clearProperty("cast.dispositivo");
    }

    /**
     * With a null device the property stays unset, so the app sees no cast device.
     */
    void start(String device) {
        if (device != null) System.setProperty("cast.dispositivo", device);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(PrincipalActivity.class, launch).setup();
        activity = controller.get();
        // Polls up to 50 times with 100 ms of looper time each, giving at most 5 s for the WebView
        // to exist before its PNApp interface is read.
        for (int i = 0; i < 50 && activity.webView == null; i++) idle(100);
        app = (WebBridge) shadowOf(activity.webView).getJavascriptInterface("PNApp");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String answer() {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /**
     * Depth-first search that returns the first ListView found under the view, or null.
     */
    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    // Elige el dispositivo en el selector abierto.
    void choose() {
        ListView l = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 0 is the first device in the chooser. The following second of looper time gives
        // the session time to start.
        l.performItemClick(null, 0, 0);
        idle(1000);
    }

    // What the page is told, before and during a session.
    @Test
    public void tellsThePageWhatIsThere() {
        start("Sala TV");
        // Before any session the page sees the device as available, the state NO_SESSION and an
        // empty device name. After choosing, the state is SESSION_STARTED and the device's name is
        // reported.
        assertTrue(app.castDisponible());
        assertEquals("NO_SESSION", app.castEstado());
        assertEquals("", app.castDispositivo());
        app.castElegir("p1");
        choose();
        assertEquals("SESSION_STARTED", app.castEstado());
        assertEquals("Sala TV", app.castDispositivo());
    }

    @Test
    public void noDeviceCancelsAtOnce() {
        start(null);
        assertFalse(app.castDisponible());
        app.castElegir("p1");
        // Without a device, castElegir answers the request right away with false and "cancel"
        // instead of opening a chooser.
        assertEquals("window.__pnCast&&__pnCast(\"p1\",false,\"cancel\")", answer());
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.mediarouter.app.d_2);
    }

    // The chooser closes at the click, the answer comes when the session starts.
    @Test
    public void chooserAnswersWhenTheSessionStarts() {
        start("Sala TV");
        app.castElegir("p1");
        // The chooser is closed 100 ms after the click while the state is still SESSION_STARTING.
        // The answer for p1 only arrives after another second, once the session has started.
        Dialog chooser = ShadowDialog.getLatestDialog();
        list(chooser.getWindow().getDecorView()).performItemClick(null, 0, 0);
        idle(100);
        assertFalse(chooser.isShowing());
        assertEquals("SESSION_STARTING", app.castEstado());
        assertFalse(String.valueOf(answer()).contains("p1"));
        idle(1000);
        assertEquals("window.__pnCast&&__pnCast(\"p1\",true,null)", answer());
        app.castElegir("p2");
        // With a session already running, a new request is answered at once with true.
        assertEquals("window.__pnCast&&__pnCast(\"p2\",true,null)", answer());
    }

    @Test
    public void dismissOrNewerRequestCancels() {
        start("Sala TV");
        app.castElegir("p1");
        app.castElegir("p2");
        // A second request while the chooser is open cancels the first. Dismissing the chooser
        // then cancels the second and leaves no session.
        assertEquals("window.__pnCast&&__pnCast(\"p1\",false,\"cancel\")", answer());
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
        assertEquals("window.__pnCast&&__pnCast(\"p2\",false,\"cancel\")", answer());
        assertEquals("NO_SESSION", app.castEstado());
    }

    // The device plays what it is given and reports it.
    @Test
    public void loadFollowsTheDevice() {
        start("Sala TV");
        app.castElegir("p1");
        choose();
        // The metadata carries two subtitle tracks and a start time of 10 s.
        app.castCargar("https://media-host.example/v.mp4",
                "{\"title\":\"T\",\"subtitles\":[{\"url\":\"a.vtt\"},{\"url\":\"b.vtt\"}],\"currentTime\":10}");
        assertEquals("https://media-host.example/v.mp4", app.castUrl());
        idle(5000);
        // After 5 s of looper time the reported position is the 10 s start time plus 5 s of
        // playback, that is 15 s.
        assertEquals(15.0, app.castPosicion(), 0.01);
        castmedia.MediaClient device = activity.castListener.getRemoteClient();
        app.castSubtitulo(1);
        // Subtitle index 1 selects the second track, expected as active track id 2 with URL b.vtt.
        // Index -1 clears every active track.
        assertArrayEquals(new long[]{2}, device.activeTracks);
        assertEquals("b.vtt", device.tracks.get(1));
        app.castSubtitulo(-1);
        assertEquals(0, device.activeTracks.length);
    }

    // Controller dialog, ending, and the listeners leaving with the activity.
    @Test
    public void controlEndsAndDestroyRemovesListeners() {
        start("Sala TV");
        app.castControl();
        // With no session, castControl opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        app.castElegir("p1");
        choose();
        app.castCargar("https://media-host.example/v.mp4", "{}");
        app.castControl();
        AlertDialog control = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(control.isShowing());
        // The controller's positive button ends the session and clears the reported URL.
        // castTerminar below ends a later session the same way.
        control.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("SESSION_ENDED", app.castEstado());
        assertEquals("", app.castUrl());
        app.castElegir("p2");
        choose();
        app.castTerminar();
        assertEquals("SESSION_ENDED", app.castEstado());
        app.castElegir("p3");
        choose();
        castsession.SessionRegistry sessions = activity.castListener.castContext.sessions;
        castmedia.MediaClient device = activity.castListener.getRemoteClient();
        // Three sessions later there is still exactly one session listener and one media callback,
        // so the repeated sessions did not stack registrations. Destroying the activity removes
        // both.
        assertEquals(1, sessions.listeners.size());
        assertEquals(1, device.callbacks.size());
        controller.pause().stop().destroy();
        assertEquals(0, sessions.listeners.size());
        assertEquals(0, device.callbacks.size());
    }
}

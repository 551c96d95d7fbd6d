/*
 * Robolectric tests for PrincipalActivity that build it through an ActivityController, move the
 * paused main looper's clock forward, and check the results on views, window attributes, started
 * intents and the WebView shadow (last loaded URL, last evaluated script, its clients and the
 * "PNApp" interface). open() sets the shared fields ctl and a, and every other helper reads
 * a.webView, so each test calls open() or ready() first. The welcome overlay's image config is
 * fetched from the StandInServers, started once for the class, and stored in the overlay's
 * preferences. DownloadStore.instancia is cleared before each test.
 */
package cloud.dralebex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servers.StandInServers;

/**
 * The main screen, from the app's start, through the page's PNApp calls and the views.
 */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
    /**
     * Kept so tests can drive the lifecycle after setup: pause, stop, restart, destroy and
     * newIntent.
     */
    ActivityController<PrincipalActivity> ctl;
    /**
     * Activity from the latest open(); a reopen replaces it, and helpers always read this one.
     */
    PrincipalActivity a;

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test of the class, so every test finds the servers already up.
        StandInServers.start();
    }

    @Before
    public void newStore() {
        DownloadStore.instancia = null; // the store outlives a test's application
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    PrincipalActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume before returning, so views
        // and the WebView exist when the test continues.
        ctl = Robolectric.buildActivity(PrincipalActivity.class, intent).setup();
        return a = ctl.get();
    }

    PrincipalActivity open() {
        // Uses the package's launcher intent, which shows the welcome overlay; the VIEW intents
        // used elsewhere start without it.
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** started, with the brand splash and the welcome overlay gone */
    PrincipalActivity ready() {
        open();
        // 12000 ms is more than the 3100 + 8000 ms after which welcomeLeavesEightSecondsLater...
        // expects the overlay gone even with no page content.
        idle(12000);
        return a;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due in that span; delayed
        // posts in the activity fire only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    WebBridge pn() {
        // Fetched on each call because a rebuilt WebView registers a new bridge object, which
        // crashedRendererIsRebuiltAndSnapshotFades relies on.
        return (WebBridge) shadowOf(a.webView).getJavascriptInterface("PNApp");
    }

    String js() {
        // Script text last passed to evaluateJavascript; tests match on its content.
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    WebViewClient client() {
        return shadowOf(a.webView).getWebViewClient();
    }

    WebChromeClient chrome() {
        return shadowOf(a.webView).getWebChromeClient();
    }

    String url() {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    int bar() {
        return a.getWindow().getStatusBarColor();
    }

    static WebResourceRequest req(String url, boolean main) {
        // Minimal request in which only the URL and the main-frame flag vary; it always reports a
        // GET with a gesture, no redirect and null headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return main; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** waits for the background refresh of the welcome config (TaskRunnable 15) */
    void refreshed() throws InterruptedException {
        // Sleeps in real time rather than looper time since the refresh runs off the main thread;
        // gives up after 100 polls of 100 ms (10 s) without failing, leaving the next assertion to
        // report the missing "archivo".
        for (int i = 0; i < 100 && a.splashOverlay.prefs.getString("archivo", null) == null; i++) Thread.sleep(100);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void startShowsWelcomeThenPageAndRefreshesWelcome() throws Exception {
        open();
        WelcomeOverlay ov = a.splashOverlay;
        ViewGroup art = (ViewGroup) ov.overlayView;
        // no config yet: placeholder art and logo, no skip; bars transparent behind it
        assertEquals(2, art.getChildCount());
        // A status bar colour of 0 is fully transparent.
        assertEquals(0, bar());
        refreshed();
        assertEquals("bienvenida_2.img", ov.prefs.getString("archivo", null));
        assertTrue(new File(a.getFilesDir(), "bienvenida_2.img").isFile());
        // The page load is posted with a delay, so 400 ms pass before the URL is checked.
        idle(400);
        assertEquals("https://portal.example/", url());
        client().onPageCommitVisible(a.webView, url());
        // Answers the content check run after commit; "true" means content exists, which hides
        // splashView but still leaves the overlay its full time.
        shadowOf(a.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(View.GONE, a.splashView.getVisibility());
        assertTrue(ov.isVisible()); // content is there, its time is not up
        idle(3000);
        assertFalse(ov.isVisible());
        assertNull(art.getParent());
        assertEquals(0xFF0F0F0F, bar());
        ctl.pause().stop().destroy();

        // A second start reads the saved config: its background colour, a decoded image, and a
        // skip button as the second child.
        open();
        art = (ViewGroup) a.splashOverlay.overlayView;
        assertEquals(0xFF202020, ((ColorDrawable) art.getBackground()).getColor());
        assertNotNull(((ImageView) art.getChildAt(0)).getDrawable());
        View skip = art.getChildAt(1);
        assertEquals("Saltar", text(skip));
        skip.performClick();
        assertFalse(a.splashOverlay.isVisible());
        assertEquals(0xFF0F0F0F, bar());
    }

    @Test
    public void welcomeLeavesEightSecondsLaterWithoutContentAndHonoursItsConfig() throws Exception {
        open();
        refreshed();
        // After 3100 ms with content never reported the overlay stays; it leaves only once 8000
        // more have passed.
        idle(3100);
        assertTrue(a.splashOverlay.isVisible());
        idle(8000);
        assertFalse(a.splashOverlay.isVisible());
        ctl.pause().stop().destroy();
        // zero seconds switches it off; back leaves it at once
        a.splashOverlay.prefs.edit().putFloat("segundos", 0).commit();
        open();
        assertFalse(a.splashOverlay.isVisible());
        ctl.pause().stop().destroy();
        a.splashOverlay.prefs.edit().putFloat("segundos", 25).commit();
        open();
        // Back with the overlay showing dismisses it and also leaves a.webView null.
        a.onBackPressed();
        assertFalse(a.splashOverlay.isVisible());
        assertNull(a.webView);
        assertEquals(0xFF0F0F0F, bar());
    }

    @Test
    public void welcomeWaitsForContentOrALoadError() {
        open();
        idle(400);
        client().onPageCommitVisible(a.webView, url());
        android.webkit.ValueCallback<String> check = shadowOf(a.webView).getLastEvaluatedJavascriptCallback();
        // "false" means no content yet; 150 ms later the check is run again, seen as a new
        // callback object.
        check.onReceiveValue("false");
        idle(150);
        assertNotSame(check, shadowOf(a.webView).getLastEvaluatedJavascriptCallback()); // asked again
        // A main-frame error does not drop the overlay at once; it leaves 2500 ms later and the
        // offline layout is then visible.
        client().onReceivedError(a.webView, req(url(), true), null);
        assertTrue(a.splashOverlay.isVisible());
        idle(2500);
        assertFalse(a.splashOverlay.isVisible());
        assertEquals(View.VISIBLE, a.offlineLayout.getVisibility());
    }

    @Test
    public void offlineScreenRetriesAndOpensDownloads() {
        ready();
        WebView wv = a.webView;
        // Errors on sub-resources are ignored; only a main-frame error shows the offline screen.
        client().onReceivedError(wv, req("https://portal.example/img.png", false), null);
        assertEquals(View.GONE, a.offlineLayout.getVisibility());
        client().onReceivedError(wv, req("https://portal.example/", true), null);
        assertEquals(View.VISIBLE, a.offlineLayout.getVisibility());
        assertEquals(View.INVISIBLE, wv.getVisibility());
        assertEquals("Sin conexion", text(a.offlineLayout.getChildAt(0)));
        TextView retry = a.retryButton;
        // Retry reloads once and disables the button with a loading label; the label and enabled
        // state return after 3000 ms.
        retry.performClick();
        assertEquals("Cargando...", text(retry));
        assertFalse(retry.isEnabled());
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        idle(3000);
        assertEquals("Reintentar", text(retry));
        assertTrue(retry.isEnabled());
        // The fourth child of the offline layout opens DescargasActivity.
        a.offlineLayout.getChildAt(3).performClick();
        assertEquals(DescargasActivity.class.getName(), started().getComponent().getClassName());
        client().onPageStarted(wv, "https://portal.example/", null);
        // A page that starts and commits hides the offline screen and shows the WebView again.
        client().onPageCommitVisible(wv, "https://portal.example/");
        assertEquals(View.GONE, a.offlineLayout.getVisibility());
        assertEquals(View.VISIBLE, wv.getVisibility());
    }

    @Test
    public void startWithoutInternetAndAReadyDownloadOpensDownloads() {
        DownloadStore store = DownloadStore.getInstance(app());
        DownloadItem item = new DownloadItem();
        item.id = "m7";
        // A download in state "lista" plus no active network makes the start go to downloads
        // instead of the page.
        item.state = "lista";
        store.items.put(item.id, item);
        try {
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            open();
            idle(400);
            assertEquals(DescargasActivity.class.getName(), started().getComponent().getClassName());
        } finally {
            // Removes the item even when an assertion fails, so the shared items map holds nothing
            // from this test.
            store.items.remove("m7");
        }
    }

    @Test
    public void linksStayInsideOrOpenOutside() {
        ready();
        WebView wv = a.webView;
        assertFalse(client().shouldOverrideUrlLoading(wv, req("https://portal.example/serie/1", true)));
        // The same site over http on the m. subdomain is kept in the WebView but loaded as https,
        // so override returns true and the loaded URL changes scheme.
        assertTrue(client().shouldOverrideUrlLoading(wv, req("http://m.portal.example/a", true)));
        assertEquals("https://m.portal.example/a", url());
        // A look-alike host and a mailto link both go out as ACTION_VIEW intents carrying the
        // exact URL.
        for (String out : new String[]{"https://xportal.example/", "mailto:hola@otro.example"}) {
            assertTrue(client().shouldOverrideUrlLoading(wv, req(out, true)));
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(out, view.getDataString());
        }
        // Sub-frame loads, even from other hosts, are not overridden.
        assertFalse(client().shouldOverrideUrlLoading(wv, req("about:blank", false)));
        assertFalse(client().shouldOverrideUrlLoading(wv, req("https://otro.example/embed", false)));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String intentUrl = "intent://x#Intent;scheme=https;package=com.nada.example;S.browser_fallback_url=";
        client().shouldOverrideUrlLoading(wv, req(intentUrl + Uri.encode("https://portal.example/f") + ";end", true));
        // An https fallback on the portal is loaded in the WebView; a fallback with an ftp URL
        // ends in a toast.
        assertEquals("https://portal.example/f", url());
        client().shouldOverrideUrlLoading(wv, req(intentUrl + Uri.encode("ftp://otro.example/f") + ";end", true));
        assertEquals("No hay una app para abrir este enlace", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        WebView.WebViewTransport transport = wv.new WebViewTransport();
        // Asks the chrome client for a new window; the popup WebView comes back through the
        // transport object in the message.
        chrome().onCreateWindow(wv, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        WebViewClient popupClient = shadowOf(popup).getWebViewClient();
        // about:blank is skipped; the first real URL of the popup is opened outside as a VIEW
        // intent.
        popupClient.onPageStarted(popup, "about:blank", null);
        popupClient.onPageStarted(popup, "https://otro.example/pop", null);
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, req("https://otro.example/pop2", true)));
        assertEquals("https://otro.example/pop", started().getDataString());
        // Only one intent is started for the popup, even though a later navigation is also
        // overridden, and the popup is destroyed 10 ms later.
        assertNull(started());
        idle(10);
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    @Test
    public void linkingIntentAtStartAndLater() {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/vincular?c=1")));
        // A VIEW intent at start skips the welcome overlay and loads its URL directly.
        assertNull(a.splashOverlay);
        assertEquals("https://portal.example/vincular?c=1", url());
        // A later intent for another host leaves the page as it was; one for the portal host is
        // loaded.
        ctl.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://otro.example/vincular")));
        assertEquals("https://portal.example/vincular?c=1", url());
        ctl.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/vincular?c=2")));
        assertEquals("https://portal.example/vincular?c=2", url());
    }

    @Test
    public void fullscreenVideoAndBack() {
        ready();
        WindowManager.LayoutParams attrs = a.getWindow().getAttributes();
        int cutout = attrs.layoutInDisplayCutoutMode;
        int[] hidden = {0};
        chrome().onShowCustomView(new View(a), () -> hidden[0]++);
        // Fullscreen video forces sensor landscape, cutout mode 1 (short edges) and hides the
        // system bars.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(1, a.getWindow().getAttributes().layoutInDisplayCutoutMode);
        WindowInsetsController bars = a.getWindow().getInsetsController();
        assertEquals(0, bars.getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
        // Brightness from the page takes effect on the window only while fullscreen.
        pn().brillo(0.4);
        assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // Back leaves fullscreen: the video callback runs once, orientation, cutout mode and bars
        // return, and brightness goes back to -1, the system value.
        a.onBackPressed();
        assertNull(a.customView);
        assertEquals(1, hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        assertEquals(cutout, a.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(WindowInsets.Type.systemBars(), bars.getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
        assertEquals(0xFF0F0F0F, bar());
        // the page leaves it too
        chrome().onShowCustomView(new View(a), () -> hidden[0]++);
        // Leaving from the page side also runs the callback, counted as the second call.
        chrome().onHideCustomView();
        assertEquals(2, hidden[0]);
    }

    @Test
    public void pictureInPicture() {
        // Without this feature pipDisponible() is false, as bridgeBrightnessInsetsNoticeAndInfo
        // shows.
        shadowOf(app().getPackageManager()).setSystemFeature("android.software.picture_in_picture", true);
        ready();
        assertTrue(pn().pipDisponible());
        chrome().onShowCustomView(new View(a), () -> {});
        pn().pip(4, 3);
        // The asserted numerator 1333 matches 4 / 3 times 1000 without its fraction.
        assertEquals(1333, a.pipAspectRatio.getNumerator());
        assertTrue(a.isInPictureInPictureMode());
        // The pause broadcast is limited to this package; the activity answers with a script that
        // pauses the video.
        a.sendBroadcast(new Intent("cloud.dralebex.app.PIP_PAUSA").setPackage(a.getPackageName()));
        idle(10);
        assertTrue(js(), js().contains("v.pause()"));
        // Playing sets isPlaying, keeps the screen on and makes the first PiP action "Pausar";
        // stopping clears the keep-on flag.
        pn().pantalla(true);
        assertTrue(a.isPlaying);
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("Pausar", a.buildPipParams().getActions().get(0).getTitle());
        pn().pantalla(false);
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void themeIsSavedAppliedAndKept() {
        ready();
        assertNull(pn().temaElegido());
        // Theme JSON from the page sets status bar and root background to its "fondo", and
        // "claro": true turns on light status bar icons.
        pn().tema("{\"id\":\"claro\",\"fondo\":\"#f2f2f2\",\"tarjeta\":\"#ffffff\",\"claro\":true,\"elegido\":\"claro\"}");
        idle(10);
        assertEquals(0xFFF2F2F2, bar());
        assertEquals(0xFFF2F2F2, ((ColorDrawable) a.rootLayout.getBackground()).getColor());
        assertNotEquals(0, a.getWindow().getInsetsController().getSystemBarsAppearance()
                & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        assertEquals("claro", pn().temaElegido());
        ctl.pause().stop().destroy();
        // The theme survives a restart, even one from a VIEW intent that skips the welcome
        // overlay.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/vincular")));
        assertEquals(0xFFF2F2F2, bar());
        assertTrue(a.theme.light);
    }

    @Test
    public void bridgeBrightnessInsetsNoticeAndInfo() {
        ready();
        // Values are clamped: 7 reads back as 1.0 and 0 as 0.01.
        pn().brillo(7);
        assertEquals(1.0, pn().brilloActual(), 0);
        pn().brillo(0);
        assertEquals(0.01, pn().brilloActual(), 0.0001);
        // outside fullscreen the system brightness stays
        assertEquals(-1f, a.getWindow().getAttributes().screenBrightness, 0f);
        pn().brillo(-3);
        // After a negative value the reading follows the system setting: 51 of 255 gives 0.2.
        Settings.System.putInt(a.getContentResolver(), "screen_brightness", 51);
        assertEquals(0.2, pn().brilloActual(), 0.001);

        float d = a.getResources().getDisplayMetrics().density;
        a.rootLayout.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 66, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 44)).build());
        // Insets in px are turned into dp with one decimal: at density 2, 66 px gives
        // Math.round(330) / 10 = 33.0.
        assertEquals(Math.round(660 / d) / 10.0, pn().arriba(), 0);
        assertEquals(Math.round(440 / d) / 10.0, pn().abajo(), 0);
        // The top inset reaches the page as the CSS variable --pn-arriba in px.
        assertTrue(js(), js().contains("'--pn-arriba','" + pn().arriba() + "px'"));
        // with the keyboard up the page's bottom is 0 and the view makes room for the keyboard
        a.rootLayout.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 66, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 44))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300)).build());
        assertEquals(0.0, pn().abajo(), 0);
        // With the keyboard up, its 300 px go into the root's bottom padding and the page's bottom
        // inset is 0.
        assertEquals(300, a.rootLayout.getPaddingBottom());

        pn().aviso("Guardado");
        idle(10);
        assertEquals("Guardado", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0", pn().version());
        assertTrue(pn().escanerNativo());
        assertFalse(pn().pipDisponible());
    }

    @Test
    public void qrScanAnswersThePage() throws Exception {
        // Builds a real QR PNG with ZXing; the quotes in "PN-\"42\"" check that the result is
        // escaped in the callback script.
        ready();
        File png = File.createTempFile("qr-", ".png");
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("PN-\"42\"", com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 200,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        javax.imageio.ImageIO.write(img, "png", png);
        try {
            // The scan reads the image named by the qr.imagen property: a valid code gives its
            // text, an image without a code gives "error", no property gives "cancelado".
            System.setProperty("qr.imagen", png.getPath());
            pn().escanearQr();
            idle(10);
            assertEquals("window.__pnQr&&__pnQr(\"PN-\\\"42\\\"\",null)", js());
            System.setProperty("qr.imagen", "stubs/servers/bienvenida.png");
            pn().escanearQr();
            idle(10);
            assertEquals("window.__pnQr&&__pnQr(null,\"error\")", js());
            System.clearProperty("qr.imagen");
            pn().escanearQr();
            idle(10);
            assertEquals("window.__pnQr&&__pnQr(null,\"cancelado\")", js());
        } finally {
            // Clears the property and deletes the temp file even if an assertion fails.
            System.clearProperty("qr.imagen");
            png.delete();
        }
    }

    @Test
    public void dialogsCameraAndFileDownloads() {
        ready();
        boolean[] answer = new boolean[2];
        // The confirm dialog passes the positive button's answer back to the JsResult; an alert's
        // OK also answers its result.
        chrome().onJsConfirm(a.webView, url(), "Borrar?", new JsResult(r -> answer[0] = r.getResult()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Borrar?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(answer[0]);
        chrome().onJsAlert(a.webView, url(), "Hola", new JsResult(r -> answer[1] = true));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(answer[1]);

        String[] granted = {null, null};
        // Camera requests from other origins are denied outright; from the portal the runtime
        // CAMERA permission is asked first.
        chrome().onPermissionRequest(camera("https://otro.example/", granted));
        assertEquals("deny", granted[0]);
        chrome().onPermissionRequest(camera("https://portal.example/", granted));
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Code 61 with result 0, PERMISSION_GRANTED, makes the activity grant video capture to the
        // page.
        a.onRequestPermissionsResult(61, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted[1]);

        // A portal https download goes to DownloadManager; an http one from another host is opened
        // outside instead.
        shadowOf(a.webView).getDownloadListener().onDownloadStart("https://portal.example/guia.pdf",
                "UA", null, "application/pdf", 10);
        android.app.DownloadManager dm = (android.app.DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        shadowOf(a.webView).getDownloadListener().onDownloadStart("http://otro.example/g.pdf",
                "UA", null, "application/pdf", 10);
        assertEquals("http://otro.example/g.pdf", started().getDataString());
    }

    static PermissionRequest camera(String origin, String[] out) {
        // Records the outcome: grant stores the first granted resource in out[1], deny writes
        // "deny" in out[0].
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] r) { out[1] = r[0]; }
            public void deny() { out[0] = "deny"; }
        };
    }

    @Test
    public void backInItsOrder() {
        ready();
        WebView wv = a.webView;
        client().onReceivedError(wv, req("https://portal.example/", true), null);
        // Offline with no history, back moves the task to the background.
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack()); // offline, no history: background
        shadowOf(wv).setCanGoBack(true);
        // With history, back first hides the offline screen; goBack is counted twice over the two
        // presses.
        a.onBackPressed();
        assertEquals(View.GONE, a.offlineLayout.getVisibility());
        a.onBackPressed();
        assertEquals(2, shadowOf(wv).getGoBackInvocations());
    }

    @Test
    public void crashedRendererIsRebuiltAndSnapshotFades() {
        ready();
        WebView old = a.webView;
        // A gone renderer is handled: the old WebView is destroyed and a new one with a fresh
        // bridge reloads the portal.
        assertTrue(client().onRenderProcessGone(old, null));
        assertTrue(shadowOf(old).wasDestroyCalled());
        assertNotSame(old, a.webView);
        assertNotNull(pn());
        assertEquals("https://portal.example/", url());

        ctl.pause();
        // Pausing keeps a snapshot of the page, taken within 10 ms.
        idle(10);
        assertNotNull(a.snapshot);
        ctl.stop().restart().start();
        ImageView shot = a.snapshotView;
        assertNotNull(shot);
        // After restart the snapshot is shown over the page and removed from its parent within
        // 1700 ms.
        idle(1700);
        assertNull(a.snapshotView);
        assertNull(shot.getParent());
    }
}

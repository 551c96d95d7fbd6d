/*
 * Drives offline downloads end to end under Robolectric. Each test builds PrincipalActivity from
 * the launcher intent and takes its PNApp WebBridge and the DownloadStore. It then queues titles
 * through the bridge, runs DescargasServicio by hand from the intent the app asked to start, and
 * polls item states on the real clock. MediaHostServer.failures scripts HTTP statuses per path,
 * ShadowStatFs fixes free space, and the shadow ConnectivityManager sets the internet and
 * unmetered flags. The downloads screen, its PNDescargas bridge and ReproductorActivity are
 * checked against the same store.
 */
package cloud.dralebex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import servers.MediaHostServer;
import servers.StandInServers;

/** Offline downloads and their player, from the app's start, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class DescargasTest {
    /**
     * A movie with a poster URL, so its download also fetches a poster.
     */
    static final String M101 = "{\"tipo\":\"pelicula\",\"id\":\"101\",\"titulo\":\"Uno\","
        + "\"poster\":\"https://media-host.example/posters/101.jpg\"}";
    /**
     * Its "ext" of mkv makes the file path the tests script failures on end in 102.mkv.
     */
    static final String M102 = "{\"tipo\":\"pelicula\",\"id\":\"102\",\"ext\":\"mkv\",\"titulo\":\"Dos\"}";
    /**
     * Episode 1 of season 1 of series 7. The smart-download test expects its successor to be
     * queued as e702.
     */
    static final String E701 = "{\"tipo\":\"episodio\",\"id\":\"701\",\"titulo\":\"La Casa\",\"serieId\":\"7\","
        + "\"serieNombre\":\"La Casa\",\"temporada\":1,\"episodio\":1,\"duracion\":1500}";
    Application application;
    PrincipalActivity activity;
    WebBridge app;
    DownloadStore store;
    DescargasServicio service;

    @Before
    public void open() throws Exception {
        StandInServers.start();
        application = RuntimeEnvironment.getApplication();
        // The static instance is cleared before the activity starts, so getInstance gives this
        // test a store of its own.
        DownloadStore.instancia = null;
        network(true, true);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        activity = Robolectric.buildActivity(PrincipalActivity.class, launch).setup().get();
        // One second of looper time lets the work the activity posted at start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app = (WebBridge) shadowOf(activity.webView).getJavascriptInterface("PNApp");
        store = DownloadStore.getInstance(activity);
        // The download directory gets 1,000,000 blocks, 500,000 of them free and available.
        // refusalAndFullDiskMarkError later shrinks these to 1,000 and 100.
        ShadowStatFs.registerStats(store.directory, 1000000, 500000, 500000);
    }

    @After
    public void close() throws Exception {
        // Stopping the loop and waiting until no item has a thread keeps service threads from one
        // test writing into the next. The scripted failures are static and must also be cleared.
        if (service != null) {
            service.running = false;
            waitFor(service.threadsByItem::isEmpty);
        }
        MediaHostServer.failures.clear();
    }

    /**
     * A new capabilities object is built on each call, so flags from an earlier call never carry
     * over.
     */
    void network(boolean internet, boolean unmetered) {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (unmetered) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Tries up to 400 times about 100 ms apart, roughly 40 s, idling the main looper each time so
     * callbacks posted from worker threads run. The final assert fails the test if the condition
     * never held.
     */
    void waitFor(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(ok.getAsBoolean());
    }

    void waitState(String id, String state) throws Exception {
        // The null check comes first because an item may not exist yet or may already have been
        // removed.
        waitFor(() -> store.getItem(id) != null && state.equals(store.getItem(id).state));
    }

    // logs in and waits for the renewal that the login starts
    void login(String user) throws Exception {
        // Every account in these tests uses its name followed by "123" as its password.
        app.descargasSesion(user, user + "123");
        waitFor(() -> store.preferences.getLong("renovado", 0) > 0);
    }

    // the service as startServiceIfPending starts it: one instance per test
    void serve() {
        // Takes the first service start the app requested, which must be DescargasServicio. The
        // loop then drains any further queued starts so the next call only sees new ones.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(DescargasServicio.class.getName(), started.getComponent().getClassName());
        while (shadowOf(application).getNextStartedService() != null) { }
        // The first call creates the service through Robolectric. Later calls send the new intent
        // to that same instance, so close can stop every thread it started.
        if (service == null) {
            service = Robolectric.buildService(DescargasServicio.class, started).create().startCommand(0, 1).get();
        } else {
            service.onStartCommand(started, 0, 2);
        }
    }

    DownloadItem download(String json, String id) throws Exception {
        assertTrue(app.descargar(json).contains("\"ok\":true"));
        serve();
        waitState(id, "lista");
        return store.getItem(id);
    }

    /**
     * Queues the given statuses under one path in MediaHostServer.failures, which close clears
     * after each test.
     */
    static void fail(String path, int... statuses) {
        ConcurrentLinkedDeque<Integer> queue = new ConcurrentLinkedDeque<>();
        for (int s : statuses) queue.add(s);
        MediaHostServer.failures.put(path, queue);
    }

    /**
     * optString yields "" when the answer has no error key, so success and unknown answers compare
     * as empty.
     */
    static String error(String answer) throws Exception {
        return new JSONObject(answer).optString("error");
    }

    DescargasActivity screen() {
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(DescargasActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DescargasActivity.class, intent).setup().get();
    }

    static DescargasJsBridge bridge(DescargasActivity screen) {
        return (DescargasJsBridge) shadowOf(screen.webView).getJavascriptInterface("PNDescargas");
    }

    ReproductorActivity player(String id) {
        return Robolectric.buildActivity(ReproductorActivity.class,
            new Intent(application, ReproductorActivity.class).putExtra("id", id)).setup().get();
    }

    @Test
    public void sessionKeepsAccountAndProfile() throws Exception {
        login("ana");
        String ana = store.getAccount();
        // The stored account is 16 lowercase hex characters, not the user name.
        assertTrue(ana.matches("[0-9a-f]{16}"));
        app.descargar(M101);
        store.updateProgress(5000, 60000, "m101");
        // After switching to profile "nene" with the kids flag set, the list is empty even though
        // m101 was queued.
        app.descargasPerfil("nene", true);
        assertEquals("nene", store.preferences.getString("perfil", ""));
        assertTrue(new JSONObject(app.descargasAjustes()).getBoolean("ninos"));
        assertEquals("[]", app.descargasLista());
        // Logging in as another account drops the items but keeps the stored progress.
        app.descargasSesion("caro", "caro123");
        assertNotEquals(ana, store.getAccount());
        assertNull(store.getItem("m101"));
        assertTrue(store.preferences.contains("progresos"));
        // An empty user and password log out, clearing the account and the saved progress.
        app.descargasSesion("", "");
        assertEquals("", store.getAccount());
        assertFalse(store.preferences.contains("progresos"));
    }

    @Test
    public void queueChecksAndStartsService() throws Exception {
        // Malformed requests fail with "datos" before the session is checked. Only a well-formed
        // title gets the "sesion" error.
        assertEquals("datos", error(app.descargar("{\"tipo\":\"pelicula\",\"id\":\"x1\"}")));
        assertEquals("datos", error(app.descargar("no")));
        assertEquals("sesion", error(app.descargar(M101)));
        login("ana");
        assertEquals("{\"ok\":true}", app.descargar(M101));
        assertEquals("cola", store.getItem("m101").state);
        assertEquals("android.permission.POST_NOTIFICATIONS",
            shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Requeuing an item in error answers "ya", puts it back to "cola" and does not ask for the
        // notification permission again, since the last request stays the same object.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        store.getItem("m101").state = "error";
        assertTrue(app.descargar(M101).contains("\"ya\":true"));
        assertEquals("cola", store.getItem("m101").state);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        serve();
    }

    // the per-device and per-day limits come from the panel
    @Test
    public void deviceAndDailyLimits() throws Exception {
        login("caro");
        // For caro the per-device limit is 3. Three queued titles fill it, so the fourth is
        // refused with "equipo".
        assertEquals(3, store.getLimit(0, "porEquipo"));
        app.descargar(M101);
        app.descargar(M102);
        app.descargar("{\"tipo\":\"pelicula\",\"id\":\"103\"}");
        assertEquals("equipo", error(app.descargar(E701)));
        // Deleting one frees a device slot. Reporting two downloads used today then hits the daily
        // limit, and the same request fails with "tope".
        app.descargaBorrar("m103");
        store.applySettings(new JSONObject().put("usadasHoy", 2));
        assertEquals("tope", error(app.descargar(E701)));
    }

    @Test
    public void serviceDownloadsFromPanelAndMediaHost() throws Exception {
        login("ana");
        DownloadItem item = download(M101, "m101");
        // The saved file must match, byte for byte, the 300,000 bytes the media server produces
        // for the path built from type and id.
        assertArrayEquals(MediaHostServer.content("/archivos/peliculas/101.mp4", 300000),
            Files.readAllBytes(store.mediaFile(item).toPath()));
        assertTrue(store.posterFile(item).exists());
        // An empty block reason means the download can be played.
        assertEquals("", store.blockReason(item));
        assertTrue(new JSONObject(store.settingsJson()).getInt("usadasHoy") >= 1);
        // the loop may already have ended and taken its notification away
        assertEquals(71, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("descargas", shadowOf(service).getLastForegroundNotification().getChannelId());
    }

    @Test
    public void waitsForWifiWhenWifiOnly() throws Exception {
        login("ana");
        // Internet without the unmetered flag leaves the item "esperando", and notification 71
        // says it waits for Wi-Fi. Restoring the flag lets it finish.
        network(true, false);
        app.descargar(M102);
        serve();
        waitState("m102", "esperando");
        NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> "Esperando Wi-Fi para descargar".equals(
            shadowOf(nm).getNotification(71).extras.getString("android.title")));
        network(true, true);
        waitState("m102", "lista");
    }

    // a stale address is refused (403), asked again, and the download resumes where the file ends
    @Test
    public void resumesWithRangeAfterRefusedAddress() throws Exception {
        login("ana");
        app.descargar(M101);
        DownloadItem item = store.getItem("m101");
        // The item gets a stale address with a fresh token time, and 1,000 zero bytes are written
        // to its file beforehand.
        item.url = "/archivos/peliculas/101.mp4?t=viejo";
        item.tokenAt = System.currentTimeMillis();
        Files.write(store.mediaFile(item).toPath(), new byte[1000]);
        serve();
        waitState("m101", "lista");
        // The refused address does not count as a retry.
        assertEquals(0, item.retries);
        byte[] file = Files.readAllBytes(store.mediaFile(item).toPath());
        byte[] whole = MediaHostServer.content("/archivos/peliculas/101.mp4", 300000);
        // The first 1,000 bytes are still the zeros written beforehand and the rest matches the
        // server's content from offset 1,000, so the service resumed instead of starting over.
        assertArrayEquals(new byte[1000], Arrays.copyOf(file, 1000));
        assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), Arrays.copyOfRange(file, 1000, file.length));
    }

    // a 403 right after a fresh address and a server error are retried later; the sixth failure is final
    @Test
    public void failuresRetryWithDelayThenMarkError() throws Exception {
        login("ana");
        app.descargar(M102);
        app.descargar(M101);
        // Five earlier retries make this single 500 the sixth failure, which ends m101 in "error"
        // with the message "red".
        store.getItem("m101").retries = 5;
        fail("/archivos/peliculas/102.mkv", 403);
        fail("/archivos/peliculas/101.mp4", 500);
        serve();
        waitState("m101", "error");
        assertEquals("red", store.getItem("m101").errorMessage);
        // m102's one 403 counts as a retry and is scheduled 2 to 5 s later. No more failures are
        // queued, so it then completes.
        waitFor(() -> store.getItem("m102").retries == 1);
        long delay = service.retryAfter.get("m102") - System.currentTimeMillis();
        assertTrue(delay > 2000 && delay <= 5000);
        waitState("m102", "lista");
    }

    // this account downloads one title at a time (aLaVez 1); a 429 waits 15 s and asks again
    @Test
    public void oneAtATimeAndWaitAfterTooManyRequests() throws Exception {
        login("caro");
        fail("/archivos/peliculas/101.mp4", 429);
        long start = System.currentTimeMillis();
        app.descargar(M101);
        app.descargar(M102);
        serve();
        waitState("m101", "bajando");
        // Three seconds into m101's download, m102 is still queued because this account downloads
        // one title at a time.
        Thread.sleep(3000);
        assertEquals("cola", store.getItem("m102").state);
        waitState("m101", "lista");
        // The 429 holds m101 for at least 15 s in all, yet its retry count stays 0.
        assertTrue(System.currentTimeMillis() - start >= 15000);
        assertEquals(0, store.getItem("m101").retries);
        waitState("m102", "lista");
    }

    // the panel's refusal and a full disk end in "error"
    @Test
    public void refusalAndFullDiskMarkError() throws Exception {
        login("beto");
        // Logging in as beto leaves the account inactive, so the service marks his download
        // "error" with "linea".
        assertFalse(store.preferences.getBoolean("activa", true));
        app.descargar(M101);
        serve();
        waitState("m101", "error");
        assertEquals("linea", store.getItem("m101").errorMessage);
        login("ana");
        // Only 100 free blocks remain, so the next download fails with "espacio".
        ShadowStatFs.registerStats(store.directory, 1000, 100, 100);
        app.descargar(M102);
        serve();
        waitState("m102", "error");
        assertEquals("espacio", store.getItem("m102").errorMessage);
    }

    // blockReason's order (incomplete, expired, inactive, renewal overdue); a saved "bajando" item is queued again
    @Test
    public void blockReasonOrderAndInterruptedDownloadRequeued() throws Exception {
        login("ana");
        DownloadItem item = download(M101, "m101");
        // The account is made inactive and its last renewal is set to 1, far in the past.
        store.preferences.edit().putBoolean("activa", false).putLong("renovado", 1).commit();
        // A download time of 1 makes the item expired, and that reason wins over the inactive
        // account. A current time moves to "inactive". Reactivating moves to the overdue renewal,
        // shown as "Conectate a internet".
        item.downloadedAt = 1;
        assertTrue(store.blockReason(item).startsWith("Esta descarga vencio"));
        item.downloadedAt = System.currentTimeMillis();
        assertTrue(store.blockReason(item).startsWith("Tu cuenta no esta activa"));
        store.preferences.edit().putBoolean("activa", true).commit();
        assertTrue(store.blockReason(item).startsWith("Conectate a internet"));
        // A "bajando" state outranks every other reason and reports the download as incomplete.
        item.state = "bajando";
        assertEquals("La descarga no esta completa.", store.blockReason(item));
        // Saved and read back by a new store, an item left "bajando" comes back as "cola".
        store.saveState(true);
        assertEquals("cola", new DownloadStore(application).getItem("m101").state);
    }

    @Test
    public void listsAndPageEvent() throws Exception {
        login("ana");
        // Evaluating "0" first means the last-script check below can only pass if the app
        // dispatched its event afterwards.
        activity.webView.evaluateJavascript("0", null);
        app.descargar(M101);
        Thread.sleep(600); // the throttle reads the wall clock, the looper its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("window.dispatchEvent(new Event('pn-descargas'))",
            shadowOf(activity.webView).getLastEvaluatedJavascript());
        JSONObject listed = new JSONArray(app.descargasLista()).getJSONObject(0);
        assertEquals("m101", listed.getString("id"));
        assertEquals("cola", listed.getString("estado"));
        // The list handed to the page leaves out the item's address and account.
        assertFalse(listed.has("url") || listed.has("cuenta"));
        JSONObject settings = new JSONObject(app.descargasAjustes());
        assertTrue(settings.getBoolean("sesion") && settings.getBoolean("soloWifi"));
        assertEquals(20, settings.getJSONObject("limites").getInt("porDia"));
    }

    @Test
    public void pauseResumeDeleteWatch() throws Exception {
        login("ana");
        app.descargar(M101);
        app.descargar(M102);
        // Each action is done first through PNApp and then through the screen's PNDescargas bridge
        // on the same store.
        app.descargaPausar("m101");
        assertEquals("pausada", store.getItem("m101").state);
        app.descargaReanudar("m101");
        assertEquals("cola", store.getItem("m101").state);
        app.descargaVer("m101");
        assertEquals("m101", shadowOf(application).getNextStartedActivity().getStringExtra("id"));
        File file = store.mediaFile(store.getItem("m102"));
        // Deleting an item also deletes its media file.
        Files.write(file.toPath(), new byte[10]);
        app.descargaBorrar("m102");
        assertNull(store.getItem("m102"));
        assertFalse(file.exists());
        app.abrirDescargas();
        DescargasJsBridge page = bridge(screen());
        page.pausar("m101");
        assertEquals("pausada", store.getItem("m101").state);
        page.reanudar("m101");
        assertEquals("cola", store.getItem("m101").state);
        page.ver("m101");
        Intent watch = shadowOf(application).getNextStartedActivity();
        assertEquals(ReproductorActivity.class.getName(), watch.getComponent().getClassName());
        page.borrar("m101");
        assertEquals("[]", store.listJson());
    }

    @Test
    public void progressSync() throws Exception {
        login("ana");
        app.descargar(M101);
        // 90,000 ms of progress is reported as a posicion of 90.
        store.updateProgress(90000, 600000, "m101");
        app.descargasSesion("caro", "caro123");
        // Progress belongs to its account: caro sees none and ana sees hers again after logging
        // back in.
        assertEquals("[]", app.descargasProgresos());
        app.descargasSesion("ana", "ana123");
        JSONArray saved = new JSONArray(app.descargasProgresos());
        assertEquals(90, saved.getJSONObject(0).getInt("posicion"));
        app.descargar(M102);
        store.updateProgress(1000, 600000, "m102");
        // Marking both ids as synced empties the progress list and clears the item's progress
        // flag.
        app.descargasProgresosListos("[\"m101\",\"m102\"]");
        assertEquals("[]", app.descargasProgresos());
        assertFalse(store.getItem("m102").hasProgress);
    }

    @Test
    public void renewalAtMostEverySixHoursOrForced() throws Exception {
        login("beto");
        // beto's login records the account as inactive with the suspension reason.
        assertFalse(store.preferences.getBoolean("activa", true));
        assertEquals("Tu linea esta suspendida.", store.preferences.getString("motivo", ""));
        store.preferences.edit().putBoolean("activa", true).commit();
        // With a renewal just made, a non-forced renewal does nothing, so the manually set active
        // flag survives 1.5 s.
        store.renewIfNeeded(false);
        Thread.sleep(1500);
        assertTrue(store.preferences.getBoolean("activa", false));
        // Clicking child 3 of the offline layout must open DescargasActivity. The screen's renovar
        // then forces a renewal that marks beto inactive again.
        activity.offlineLayout.getChildAt(3).performClick();
        bridge(screen()).renovar();
        waitFor(() -> !store.preferences.getBoolean("activa", true));
    }

    @Test
    public void downloadsScreen() throws Exception {
        login("ana");
        DownloadItem item = download(M101, "m101");
        app.tema("{\"id\":\"claro\",\"fondo\":\"#fafafa\",\"tarjeta\":\"#ffffff\",\"claro\":true}");
        app.abrirDescargas();
        DescargasActivity screen = screen();
        assertEquals("https://pn.local/descargas.html", shadowOf(screen.webView).getLastLoadedUrl());
        ActivityWebViewClient client = (ActivityWebViewClient) shadowOf(screen.webView).getWebViewClient();
        // The page itself comes from the client's request interception, and it must contain each
        // bridge call and hook in the list.
        String page = new String(client.shouldInterceptRequest(screen.webView,
            request("https://pn.local/descargas.html")).getData().readAllBytes());
        for (String call : new String[] {"ajustes()", "'borrar'", "cerrar()", "inteligentes(", "lista()", "'pausar'",
                "'reanudar'", "renovar()", "soloWifi(", "tema()", "'ver'", "https://pn.local/poster/", "pnRefrescar"}) {
            assertTrue(call, page.contains(call));
        }
        // Poster requests are answered from the stored poster file of the item named in the path.
        WebResourceResponse poster = client.shouldInterceptRequest(screen.webView, request("https://pn.local/poster/m101"));
        assertArrayEquals(Files.readAllBytes(store.posterFile(item).toPath()), poster.getData().readAllBytes());
        DescargasJsBridge bridge = bridge(screen);
        JSONObject theme = new JSONObject(bridge.tema());
        assertEquals("#fafafa", theme.getString("fondo"));
        assertTrue(theme.getBoolean("claro"));
        JSONObject listed = new JSONArray(bridge.lista()).getJSONObject(0);
        // A ready item lists its poster, an expiry in the future and no block reason.
        assertTrue(listed.getBoolean("conPoster") && listed.getLong("vence") > System.currentTimeMillis());
        assertEquals("", listed.getString("motivo"));
        screen.webView.evaluateJavascript("0", null);
        // Turning off Wi-Fi-only and smart downloads shows in the settings. Once the throttle
        // passes, the page is told to refresh.
        bridge.soloWifi(false);
        bridge.inteligentes(false);
        JSONObject settings = new JSONObject(bridge.ajustes());
        assertFalse(settings.getBoolean("soloWifi") || settings.getBoolean("inteligentes"));
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("window.pnRefrescar&&pnRefrescar()", shadowOf(screen.webView).getLastEvaluatedJavascript());
        bridge.cerrar();
        assertTrue(screen.isFinishing());
        // offline at the start with a ready download: the screen opens by itself
        network(false, false);
        // A new PrincipalActivity started with no network must open the downloads screen by
        // itself.
        Robolectric.buildActivity(PrincipalActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen();
    }

    static WebResourceRequest request(String url) {
        // Only the URL carries information; the other methods return fixed defaults for a plain
        // GET.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void playsReadyDownloadAndSavesProgress() throws Exception {
        login("ana");
        DownloadItem item = download(M101, "m101");
        // When the video is prepared, playback seeks to the saved 42,000 ms and starts.
        item.position = 42000;
        ReproductorActivity player = player("m101");
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(store.mediaFile(item).getPath(), video.getVideoPath());
        video.setDuration(600000);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(42000, player.videoView.getCurrentPosition());
        assertTrue(player.videoView.isPlaying());
        player.videoView.seekTo(120000);
        // Ten seconds of looper time saves the position reached by the seek, 120,000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(120000, item.position);
        player.videoView.seekTo(150000);
        // Pausing saves the last position, 150,000 ms, which the progress list shows as 150.
        player.onPause();
        assertEquals(150, new JSONArray(app.descargasProgresos()).getJSONObject(0).getInt("posicion"));
    }

    @Test
    public void blockedDownloadShowsReasonAndCloses() throws Exception {
        login("ana");
        app.descargar(M101);
        // m101 is only queued, so the player shows the "incomplete" reason. Both the positive
        // button and cancelling the dialog finish the player.
        ReproductorActivity player = player("m101");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("La descarga no esta completa.", shadowOf(dialog).getMessage().toString());
        assertEquals(2131820709, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        player = player("m101");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    /**
     * Plays the item from prepared to completed with a duration of 1,500,000 ms.
     */
    void watchToEnd(String id) {
        ReproductorActivity player = player(id);
        shadowOf(player.videoView).setDuration(1500000);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void smartDownloadQueuesNextEpisode() throws Exception {
        login("ana");
        download(E701, "e701");
        watchToEnd("e701");
        // Finishing e701 with smart downloads on adds an item "s7" of type "siguiente". Serving
        // turns it into e702 with the series, season, episode and name carried over.
        assertEquals("siguiente", store.getItem("s7").type);
        serve();
        waitState("e702", "lista");
        assertNull(store.getItem("s7"));
        DownloadItem next = store.getItem("e702");
        assertEquals("7:1:2:La Casa", next.seriesId + ":" + next.season + ":" + next.episode + ":" + next.seriesName);
        // With smart downloads off, finishing an episode still records when it was watched but
        // queues no successor.
        store.preferences.edit().putBoolean("inteligentes", false).commit();
        watchToEnd("e702");
        assertTrue(store.getItem("e702").watchedAt > 0);
        assertNull(store.getItem("s7"));
        // after the last episode the panel has none: the "siguiente" item goes away
        store.preferences.edit().putBoolean("inteligentes", true).commit();
        download("{\"tipo\":\"episodio\",\"id\":\"711\",\"serieId\":\"7\",\"temporada\":2,\"episodio\":1}", "e711");
        watchToEnd("e711");
        assertNotNull(store.getItem("s7"));
        serve();
        waitFor(() -> store.getItem("s7") == null);
        // The remaining items are e701, e702 and e711.
        assertEquals(3, store.getItems().size());
    }
}

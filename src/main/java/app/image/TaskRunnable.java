/*
 * Runs one of many small deferred actions, chosen by an integer kind fixed at construction,
 * against a shared target object that each branch casts to the type it expects. Most kinds make a
 * single call or field change on the target. A few run longer jobs: loading emoji metadata and
 * reporting it to a listener, refreshing welcome-screen settings and their cached image from a
 * remote config, renewing a download account, driving the download service's queue loop, and
 * recreating an activity through reflective hooks on older API levels. The kind and target must
 * match, because a mismatched pair fails with ClassCastException when run.
 */
package app.image;

import U.J_2;
import U.d0_2;

import U1.Z3;
import U1.k3;
import U1.p3;
import U1.r3;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.tasks.DispatchTask;

import cloud.dralebex.app.CastManager;
import cloud.dralebex.app.DescargasServicio;
import cloud.dralebex.app.DownloadStore;
import cloud.dralebex.app.DownloadItem;
import cloud.dralebex.app.WelcomeOverlay;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Immutable once built, so one instance can be posted or run more than once; branches that clear
 * state on the target (kinds 11, 21, 23) do nothing on a repeat run.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); any value outside 0 to 26 falls to the default branch, which
     * expects a View.
     */
    public final int kind;
    /**
     * Cast in run() to the type the chosen kind needs.
     */
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The first argument is not stored; the pair always runs as kind 6 with the given d0_2.
     */
    public TaskRunnable(J_2 ignored, d0_2 player) {
        this.kind = 6;
        this.target = player;
    }

    // Loads the emoji font, builds the metadata repo and reports the result to the callback.
    private void loadEmojiMetadata() {
        // Under the lock on loader.d, returns at once when loader.h is null, so nothing is fetched
        // when there is no one to report to.
        androidx.emoji2.text.m_2 loader = (androidx.emoji2.text.m_2) target;
        synchronized (loader.d) {
            if (loader.h == null) {
                return;
            }
        }
        try {
            w.h_2 font = loader.c();
            int resultCode = font.f;
            // A result of 2 only enters and leaves the lock; any nonzero result, 2 included, then
            // throws and is reported through the catch below.
            if (resultCode == 2) {
                synchronized (loader.d) {
                }
            }
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            I0.b_2 metadataRepo;
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.a;
                w.h_2[] fonts = new w.h_2[]{font};
                k3.a("TypefaceCompat.createFromFontInfo");
                Typeface createFromFontInfo;
                try {
                    createFromFontInfo = s.d_2.a.b(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                // Both the typeface and the mapped font buffer are required; if either is null the
                // failure goes to the listener's a method instead of building a repo.
                MappedByteBuffer buffer = Z3.e(loader.a, font.a);
                if (buffer == null || createFromFontInfo == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadataRepo = new I0.b_2(createFromFontInfo, r3.a(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // loader.h is read again under the lock because it may have been cleared while the
            // font was loading; a cleared listener gets no callback.
            synchronized (loader.d) {
                p3 listener = loader.h;
                if (listener != null) {
                    listener.b(metadataRepo);
                }
            }
            // loader.b() runs after success and after failure alike, so it is reached on every
            // path once the initial null check passes.
            loader.b();
        } catch (Throwable failure) {
            synchronized (loader.d) {
                p3 listener = loader.h;
                if (listener != null) {
                    listener.a(failure);
                }
            }
            loader.b();
        }
    }

    @Override // java.lang.Runnable
    public void run() {
        // Each case returns right after its action; kinds 0 to 5 are single calls or assignments
        // on the cast target.
        switch (this.kind) {
            case 0:
                ((R0.f) this.target).d(false);
                return;
            case 1:
                ((R0.u_2) this.target).o();
                return;
            case 2:
                ((R0.H_2) this.target).invalidate();
                return;
            case 3:
                ((S0.f) this.target).l();
                return;
            case 4:
                ((S0.i_2) this.target).n = -1;
                return;
            case 5:
                ((S0.C_2) this.target).a();
                return;
            case 6: {
                d0_2 message = (d0_2) this.target;
                try {
                    // The external handler runs first, and message.b(true) is in a finally block,
                    // so it runs even when c throws; a U.o_2 failure is logged and rethrown
                    // wrapped in RuntimeException.
                    synchronized (message) {
                    }
                    try {
                        message.a.c(message.d, message.e);
                    } finally {
                        message.b(true);
                    }
                } catch (U.o_2 exception) {
                    Q.m_2.n("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", exception);
                    throw new RuntimeException(exception);
                }
                return;
            }
            case 7: {
                V.e_2 analyticsCollector = (V.e_2) this.target;
                // Calls K with the value from F(), the code 1028 and a new V.c(18), then calls d()
                // on the k field.
                analyticsCollector.K(analyticsCollector.F(), 1028, new V.c(18));
                analyticsCollector.k.d();
                return;
            }
            case 8: {
                W.y_2 innerCanvasRenderer = (W.y_2) this.target;
                // Acts only once h0 reaches 300000: it sets T0 on the cast object and resets h0 to
                // 0; below that, nothing changes.
                if (innerCanvasRenderer.h0 >= 300000L) {
                    ((W.A_2) innerCanvasRenderer.r.g).T0 = true;
                    innerCanvasRenderer.h0 = 0L;
                    return;
                }
                return;
            }
            case 9: {
                Z.f counter = (Z.f) this.target;
                // Everything below is under the lock on counter.a, and the nested block on the
                // same lock is legal because Java monitors are reentrant.
                synchronized (counter.a) {
                    // While m is false, each run decrements l; for example l = 1 becomes 0 and
                    // calls counter.a(), while l = 0 becomes -1 and stores a new
                    // IllegalStateException in n.
                    if (!counter.m) {
                        long previous = counter.l;
                        long remaining = previous - 1;
                        counter.l = remaining;
                        if (remaining <= 0) {
                            if (remaining < 0) {
                                IllegalStateException illegalStateException = new IllegalStateException();
                                synchronized (counter.a) {
                                    counter.n = illegalStateException;
                                }
                            } else {
                                counter.a();
                            }
                        }
                    }
                }
                return;
            }
            case 10:
                ((androidx.activity.k_2) this.target).invalidateOptionsMenu();
                return;
            case 11: {
                androidx.activity.j_2 executor = (androidx.activity.j_2) this.target;
                // Runs the stored runnable once and then clears g, so a second run does nothing;
                // if the runnable throws, g stays set.
                Runnable runnable = executor.g;
                if (runnable != null) {
                    runnable.run();
                    executor.g = null;
                    return;
                }
                return;
            }
            case 12:
                e.v_2.b((e.v_2) this.target);
                return;
            case 13:
                loadEmojiMetadata();
                return;
            case 14: {
                androidx.lifecycle.z_2 owner = (androidx.lifecycle.z_2) this.target;
                androidx.lifecycle.t_2 registry = owner.k;
                // When g is 0, h is set and ON_PAUSE is dispatched before the ON_STOP check, so
                // with g = 0 and f = 0 both events go out in that order.
                if (owner.g == 0) {
                    owner.h = true;
                    registry.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                // Because h may have been set by an earlier run, ON_STOP can be dispatched here
                // without an ON_PAUSE in this same run.
                if (owner.f == 0 && owner.h) {
                    registry.d(androidx.lifecycle.l_2.ON_STOP);
                    owner.i = true;
                    return;
                }
                return;
            }
            case 15: {
                // Refreshes the welcome screen settings and image from the remote config.
                final WelcomeOverlay target = (WelcomeOverlay) this.target;
                Context context = target.context;
                SharedPreferences sharedPreferences = target.prefs;
                try {
                    JSONObject config = new JSONObject(new String(WelcomeOverlay.download(65536, "https://cliente.media.example/app/media/config.json"), "UTF-8"));
                    long version = config.optLong("version", 0L);
                    // A stored version counts as current only when it is nonzero and equal; a
                    // config version of 0 therefore refreshes on every run, and the default of -1
                    // never matches.
                    if (version != 0 && version == sharedPreferences.getLong("version", -1L)) {
                        return;
                    }
                    String imageUrl = config.optString("imagen", "");
                    String oldFile = sharedPreferences.getString("archivo", null);
                    String newFile = null;
                    if (!imageUrl.isEmpty()) {
                        // The same image URL as last time reuses the stored file name without
                        // downloading again.
                        if (imageUrl.equals(sharedPreferences.getString("imagen", ""))) {
                            newFile = oldFile;
                        } else if (!imageUrl.startsWith("https://cliente.media.example/app/media/")) {
                            return;
                        } else {
                            byte[] imageBytes = WelcomeOverlay.download(8388608, imageUrl);
                            // The bytes must decode as a bitmap before anything is written to
                            // disk; a failed decode leaves the old settings and file in place.
                            if (BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length) == null) {
                                return;
                            }
                            String fileName = "bienvenida_" + version + ".img";
                            // The file name includes the version, so version 42 gives
                            // bienvenida_42.img, written first as a .tmp file and then renamed so
                            // the final name only ever refers to a fully written file.
                            File file = new File(context.getFilesDir(), fileName + ".tmp");
                            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                fileOutputStream.write(imageBytes);
                            }
                            if (!file.renameTo(new File(context.getFilesDir(), fileName))) {
                                return;
                            }
                            newFile = fileName;
                        }
                    }
                    // All settings, the version included, are written in one edit; an empty image
                    // URL stores a null file name, and the next run with the same nonzero version
                    // returns early.
                    sharedPreferences.edit().putLong("version", version).putBoolean("activo", config.optBoolean("activo", true)).putFloat("segundos", (float) config.optDouble("segundos", 3.0d)).putBoolean("saltar", config.optBoolean("saltar", false)).putString("fondo", config.optString("fondo", "#000000")).putString("imagen", imageUrl).putString("archivo", newFile).apply();
                    // The previous image is deleted only when it differs from the new one, so a
                    // reused file is kept.
                    if (oldFile != null && !oldFile.equals(newFile)) {
                        new File(context.getFilesDir(), oldFile).delete();
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
            case 16: {
                DownloadStore store = (DownloadStore) this.target;
                SharedPreferences prefs = store.preferences;
                try {
                    // Renewal happens only when an account is stored, posting the saved username
                    // and password.
                    if (!store.getAccount().isEmpty()) {
                        JSONObject response = DownloadStore.postJson("/api/descargas/renovar", new JSONObject().put("username", prefs.getString("usuario", "")).put("password", prefs.getString("clave", "")));
                        // Only a status of 200 updates anything; on other statuses and on
                        // exceptions the stored settings and the renovado time stay as they were.
                        if (response.optInt("status") == 200) {
                            store.applySettings(response);
                            // Records the active flag (true if absent), the current time as
                            // renovado and the reason text, then notifies listeners so they see
                            // the new state.
                            prefs.edit().putBoolean("activa", response.optBoolean("activa", true)).putLong("renovado", System.currentTimeMillis()).putString("motivo", response.optString("motivo", "")).apply();
                            store.notifyListeners();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 17: {
                // Download loop: starts queued items and keeps the progress notification updated.
                DescargasServicio descargasServicio = (DescargasServicio) this.target;
                long idleSince = 0;
                while (descargasServicio.running) {
                    // Reads the concurrency limit every pass and clamps it to at least 1, so a
                    // limit of 0 still lets one item download.
                    int max = Math.max(1, descargasServicio.downloadManager.getLimit(2, "aLaVez"));
                    boolean canDownload = descargasServicio.downloadManager.canDownload();
                    long now = System.currentTimeMillis();
                    boolean changed = false;
                    boolean pending = false;
                    for (DownloadItem mediaItem : descargasServicio.downloadManager.getItems()) {
                        if ("cola".equals(mediaItem.state) || "esperando".equals(mediaItem.state)) {
                            // Without permission to download, queued items are marked esperando;
                            // once downloading is allowed again they go back to cola and may start
                            // in the same pass.
                            if (!canDownload) {
                                if (!"esperando".equals(mediaItem.state)) {
                                    mediaItem.state = "esperando";
                                    changed = true;
                                }
                            } else {
                                if ("esperando".equals(mediaItem.state)) {
                                    mediaItem.state = "cola";
                                    changed = true;
                                }
                                Long retryAt = descargasServicio.retryAfter.get(mediaItem.id);
                                // An item starts only if its retry time has passed or none is set,
                                // fewer threads than the limit are running, and it has no thread
                                // yet.
                                if ((retryAt == null || retryAt.longValue() <= now) && descargasServicio.threadsByItem.size() < max && !descargasServicio.threadsByItem.containsKey(mediaItem.id)) {
                                    mediaItem.state = "bajando";
                                    // The thread is recorded in threadsByItem before it starts,
                                    // keyed by item id, which keeps the same item from being
                                    // started twice.
                                    Thread thread = new Thread(new DispatchTask(descargasServicio, 8, mediaItem), "pn-bajar-" + mediaItem.id);
                                    descargasServicio.threadsByItem.put(mediaItem.id, thread);
                                    thread.start();
                                    changed = true;
                                }
                            }
                            // Every cola or esperando item counts as pending even if it was not
                            // started, which keeps the loop alive.
                            pending = true;
                        }
                    }
                    // State is saved and listeners are notified at most once per pass, however
                    // many items changed.
                    if (changed) {
                        descargasServicio.downloadManager.saveState(true);
                        descargasServicio.downloadManager.notifyListeners();
                    }
                    // The loop ends once no threads are recorded and nothing is queued or waiting.
                    if (descargasServicio.threadsByItem.isEmpty() && !pending) {
                        break;
                    }
                    // With no threads and no permission to download, an idle clock starts; after
                    // more than 3600000 ms, one hour, without change the service gives up, and any
                    // other state resets the clock.
                    if (descargasServicio.threadsByItem.isEmpty() && !canDownload) {
                        if (idleSince == 0) {
                            idleSince = now;
                        }
                        if (now - idleSince > 3600000) {
                            break;
                        }
                    } else {
                        idleSince = 0;
                    }
                    // Sums byte counts over every item in the bajando state, and the first of
                    // those items supplies the notification text.
                    int downloading = 0;
                    long totalBytes = 0;
                    String label = "";
                    long downloadedBytes = 0;
                    for (DownloadItem item : descargasServicio.downloadManager.getItems()) {
                        if ("bajando".equals(item.state)) {
                            downloading++;
                            if (label.isEmpty()) {
                                label = item.title + (item.subtitle.isEmpty() ? "" : " · " + item.subtitle);
                            }
                            totalBytes += item.total;
                            downloadedBytes += item.bytes;
                        }
                    }
                    if (downloading == 0) {
                        // Uses notification id 71 each time, so each pass updates the same
                        // notification in place; the wait text depends on the soloWifi preference,
                        // which defaults to true.
                        descargasServicio.notificationManager.notify(71, descargasServicio.buildNotification(canDownload ? "Preparando descargas" : descargasServicio.downloadManager.preferences.getBoolean("soloWifi", true) ? "Esperando Wi-Fi para descargar" : "Esperando conexion para descargar", "", -1));
                    } else {
                        // For example, 25 of 200 bytes gives 12 percent through integer division;
                        // a total of 0 gives -1, and then no percentage is shown.
                        int percent = totalBytes > 0 ? (int) ((downloadedBytes * 100) / totalBytes) : -1;
                        descargasServicio.notificationManager.notify(71, descargasServicio.buildNotification(downloading == 1 ? "Descargando" : "Descargando " + downloading, label + (percent >= 0 ? " · " + percent + "%" : ""), percent));
                    }
                    // Polls once a second; an interrupt ends the loop and goes on to the shutdown
                    // below.
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException interrupted) {
                        break;
                    }
                }
                // Every exit from the loop clears running, removes the foreground notification and
                // stops the service.
                descargasServicio.running = false;
                descargasServicio.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                descargasServicio.stopSelf();
                return;
            }
            case 18: {
                ImageView imageView = (ImageView) this.target;
                // Detaches the view from its parent only if it has one, then drops its drawable.
                ViewGroup parent = (ViewGroup) imageView.getParent();
                if (parent != null) {
                    parent.removeView(imageView);
                }
                imageView.setImageDrawable(null);
                return;
            }
            case 19: {
                TextView button = (TextView) this.target;
                button.setEnabled(true);
                button.setText("Reintentar");
                return;
            }
            case 20:
                ((WebView) this.target).destroy();
                return;
            case 21: {
                CastManager castManager = (CastManager) this.target;
                String request = castManager.pendingRequest;
                // Acts only when a request is pending and no session is starting; the field is
                // cleared before replying so the same request is not answered twice.
                if (request != null && !castManager.sessionStarting) {
                    castManager.pendingRequest = null;
                    castManager.sendResponse(request, false, "cancel");
                    return;
                }
                return;
            }
            case 22: {
                g0.m_2 counter = (g0.m_2) this.target;
                // Decrements m with no lock.
                counter.m--;
                return;
            }
            case 23: {
                h0.k_2 surfaceHolder = (h0.k_2) this.target;
                Surface surface = surfaceHolder.m;
                if (surface != null) {
                    // Listeners are told the surface is gone, through R(null), before it is
                    // released; iterating the CopyOnWriteArrayList is not disturbed if listeners
                    // are added or removed meanwhile.
                    for (U.B_2 listener : (CopyOnWriteArrayList<U.B_2>) surfaceHolder.f) {
                        listener.f.R(null);
                    }
                }
                SurfaceTexture surfaceTexture = surfaceHolder.l;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Both fields are cleared after release, so a repeat run finds them null and
                // releases nothing again.
                surfaceHolder.l = null;
                surfaceHolder.m = null;
                return;
            }
            case 24: {
                m1.j_2 scheduler = (m1.j_2) this.target;
                o1.c executor = scheduler.d;
                // Hands a new B.d_2 of kind 24 wrapping the scheduler to the scheduler's d
                // executor through its e method.
                B.d_2 task = new B.d_2(24, scheduler);
                ((n1.i_2) executor).e(task);
                return;
            }
            case 25: {
                final Activity activity = (Activity) this.target;
                // An activity that is already finishing is left alone.
                if (activity.isFinishing()) {
                    return;
                }
                Handler handler = p.b_2.g;
                Method method = p.b_2.f;
                if (Build.VERSION.SDK_INT >= 28) {
                    activity.recreate();
                    return;
                }
                // Below API 28, recreate through the activity thread when the reflective hooks are available.
                if ((Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) && method == null) {
                    activity.recreate();
                    return;
                }
                // Plain recreate() is used whenever a required reflective field, the token or the
                // activity thread is missing.
                if (p.b_2.e == null && p.b_2.d == null) {
                    activity.recreate();
                    return;
                }
                try {
                    final Object token = p.b_2.c.get(activity);
                    if (token == null) {
                        activity.recreate();
                        return;
                    }
                    final Object activityThread = p.b_2.b.get(activity);
                    if (activityThread == null) {
                        activity.recreate();
                        return;
                    }
                    Application application = activity.getApplication();
                    final p.a_2 callbacks = new p.a_2(activity);
                    // The lifecycle callbacks are registered before the reflective call and a
                    // C1.o_2 of kind 10 with the token is posted to the handler first.
                    application.registerActivityLifecycleCallbacks(callbacks);
                    handler.post(new C1.o_2(callbacks, token, 10, false));
                    try {
                        if (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) {
                            // Passes the token to the reflective method with nine arguments, the
                            // rest null, 0 or false.
                            method.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                        } else {
                            activity.recreate();
                        }
                    } finally {
                        // The kind 11 post with the application and callbacks sits in a finally
                        // block, so it is queued even when the invoke throws.
                        handler.post(new C1.o_2(application, callbacks, 11, false));
                    }
                    return;
                } catch (Throwable unused) {
                    activity.recreate();
                    return;
                }
            }
            case 26:
                ((C0.e_2) this.target).getClass();
                return;
            default: {
                // Requests the soft keyboard for the target view with no flags.
                View view = (View) this.target;
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, 0);
                return;
            }
        }
    }
}

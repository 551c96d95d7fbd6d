/*
 * Holds a target object, an integer kind and an argument, and when run casts both objects to the
 * types that kind expects and performs one action. The actions are: delivering a result or bitmap,
 * applying batched player state, sending analytics or view events, opening the player screen,
 * downloading a media file with resume and retry, restyling the main screen, swapping a video
 * surface, finishing a scheduler job, or handing over a typeface. Each run reads and changes state
 * on the target it was given. The kind must match the runtime types of target and argument, or the
 * casts throw ClassCastException.
 */
package app.tasks;

import media.PlaybackMetadata;
import media.Timeline;
import media.TimelinePeriod;

import app.image.BitmapLoader;

import player.EventLock;
import player.MediaPlayer;
import player.PlaybackInfo;
import player.PlayerHolder;
import player.PlaylistTimeline;
import player.TimelineHolder;
import player.TracksChangedEvent;

import events.EventPayload;
import events.ForwardingTask;
import events.PlayerOwner;
import events.ViewHost;

import progress.ProgressInfo;

import analytics.AnalyticsCollector;
import analytics.AnalyticsEvent;
import analytics.EventTime;

import source.MediaPeriodId;
import source.PlaybackListener;

import playback.PlaybackEvent;

import video.VideoSurfaceHolder;

import fonts.FontCallback;

import runnables.EventRunnable;

import results.ResultCallback;

import views.ViewHolder;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.StatFs;
import android.view.Surface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cloud.dralebex.app.DescargasJsBridge;
import cloud.dralebex.app.DescargasServicio;
import cloud.dralebex.app.DownloadStore;
import cloud.dralebex.app.DownloadItem;
import cloud.dralebex.app.PrincipalActivity;
import cloud.dralebex.app.ReproductorActivity;
import cloud.dralebex.app.ThemePreferences;
import cloud.dralebex.app.WebBridge;
import cloud.dralebex.app.WelcomeOverlay;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run, so a task performs the same action each time it runs.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on; each branch casts it to a different type.
     */
    public final Object target;
    /**
     * Data for the chosen branch, or the lock an analytics branch waits on.
     */
    public final Object argument;

    /**
     * Stores the values without checking them, so a kind that does not match its objects only
     * fails when run executes.
     */
    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // No branch falls through: each ends in break or return, and case 8 leaves through return
        // after its try block.
        switch (this.kind) {
            case 0:
                // The result is read when the task runs, not when it is built, so the callback
                // sees the value current at that moment.
                ResultSource resultSource = (ResultSource) this.target;
                ((ResultCallback) this.argument).onResult(resultSource.getResult());
                break;
            case 1:
                BitmapLoader.deliver((BitmapLoader) this.target, (Bitmap) this.argument);
                break;
            case 2:
                MediaPlayer mediaPlayer = (MediaPlayer) this.target;
                ProgressInfo progressInfo = (ProgressInfo) this.argument;
                // pendingCount counts updates still in flight. Each report subtracts its delta,
                // and state is applied only when the count reaches zero: with 3 pending and a
                // delta of 2, nothing is applied until a later report brings it to 0.
                mediaPlayer.pendingCount -= progressInfo.delta;
                boolean discContinuityReason = true;
                // A reported position is kept even while updates are still pending, so it survives
                // until the batch is applied.
                if (progressInfo.hasPosition) {
                    mediaPlayer.pendingPosition = progressInfo.position;
                    mediaPlayer.pendingFlag = true;
                }
                if (mediaPlayer.pendingCount == 0) {
                    Timeline timeline = ((PlaybackInfo) progressInfo.payload).timeline;
                    // Going from a non-empty to an empty timeline discards the pending window
                    // index and position.
                    if (!mediaPlayer.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        mediaPlayer.pendingWindowIndex = -1;
                        mediaPlayer.pendingPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List asList = Arrays.asList(((PlaylistTimeline) timeline).windows);
                        // The playlist timeline must have exactly one window per holder; each
                        // holder then takes the window with its own index.
                        Assertions.checkArgument(asList.size() == mediaPlayer.timelineHolders.size());
                        for (int i = 0; i < asList.size(); i++) {
                            ((TimelineHolder) mediaPlayer.timelineHolders.get(i)).timeline = (Timeline) asList.get(i);
                        }
                    }
                    // Stays at this value, one above Long.MIN_VALUE, unless a discontinuity
                    // position is computed below.
                    long discontinuityPositionUs = -9223372036854775807L;
                    if (mediaPlayer.pendingFlag) {
                        // No discontinuity is reported when the new period equals the current one
                        // and the position is exactly the requested one.
                        if (((PlaybackInfo) progressInfo.payload).periodId.equals(mediaPlayer.playbackInfo.periodId) && ((PlaybackInfo) progressInfo.payload).positionUs == mediaPlayer.playbackInfo.requestedPositionUs) {
                            discContinuityReason = false;
                        }
                        if (discContinuityReason) {
                            // An empty timeline or an ad period has no window offset to add, so
                            // the period position is used as is.
                            if (timeline.isEmpty() || ((PlaybackInfo) progressInfo.payload).periodId.isAd()) {
                                discontinuityPositionUs = ((PlaybackInfo) progressInfo.payload).positionUs;
                            } else {
                                // tempPeriod is a shared scratch object overwritten by
                                // getPeriodByUid. For example, positionUs 2000000 plus
                                // positionInWindowUs 5000000 yields 7000000.
                                TimelinePeriod period = mediaPlayer.tempPeriod;
                                timeline.getPeriodByUid(((PlaybackInfo) progressInfo.payload).periodId.periodUid, period);
                                discontinuityPositionUs = ((PlaybackInfo) progressInfo.payload).positionUs + period.positionInWindowUs;
                            }
                        }
                    } else {
                        // Without a pending position there is no discontinuity to report.
                        discontinuityPositionUs = -9223372036854775807L;
                        discContinuityReason = false;
                    }
                    // Cleared before the update so the next batch starts without a stored
                    // position.
                    mediaPlayer.pendingFlag = false;
                    mediaPlayer.updatePlaybackInfo((PlaybackInfo) progressInfo.payload, 1, discContinuityReason, mediaPlayer.pendingPosition, discontinuityPositionUs, -1, false);
                    break;
                }
                // Reports that leave pendingCount above zero only update the counters.
                break;
            case 3:
                PlayerOwner playerOwner = (PlayerOwner) this.target;
                // Entering and leaving the monitor blocks until any thread holding this lock
                // releases it, so the event below is sent after that holder is done.
                synchronized ((EventLock) this.argument) {
                }
                PlayerHolder playerHolder = playerOwner.holder;
                AnalyticsCollector analyticsCollector = playerHolder.player.analytics;
                // The event time is built from the period currently playing in the collector's
                // queue.
                analyticsCollector.notifyListeners(analyticsCollector.createEventTime((MediaPeriodId) analyticsCollector.periodQueue.playingPeriod), 1013, new AnalyticsEvent(6));
                break;
            case 4:
                ViewHolder viewHolder = (ViewHolder) this.target;
                EventPayload eventPayload = (EventPayload) this.argument;
                PlayerOwner playerOwner2 = ((ViewHost) viewHolder.view).playerOwner;
                Handler handler = playerOwner2.handler;
                // Without a handler the payload is dropped; with one, it is posted and runs later
                // on that handler's thread.
                if (handler != null) {
                    handler.post(new ForwardingTask(playerOwner2, eventPayload, 2));
                    break;
                }
                break;
            case 5:
                ((EventConsumer) this.target).accept(this.argument);
                break;
            case 6:
                ((PlaybackListener) this.target).onPlaybackEvent((PlaybackEvent) this.argument);
                break;
            case 7:
                DescargasJsBridge descargasJsBridge = (DescargasJsBridge) this.target;
                String contentId = (String) this.argument;
                Context context = descargasJsBridge.activity;
                // The new-task flag lets startActivity work even when the stored context is not an
                // Activity.
                context.startActivity(new Intent(context, ReproductorActivity.class).putExtra("id", contentId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 8:
                DescargasServicio descargasServicio = (DescargasServicio) this.target;
                DownloadItem mediaItem = (DownloadItem) this.argument;
                // threadsByItem records items with a running download; the finally block below
                // removes this item's entries on every exit.
                ConcurrentHashMap threads = descargasServicio.threadsByItem;
                // The original id is kept because mediaItem may be replaced by the next episode.
                String itemId = mediaItem.id;
                try {
                    try {
                        // For a "siguiente" item the work moves to the next episode; null means
                        // there is none, and nothing is downloaded.
                        if ("siguiente".equals(mediaItem.type)) {
                            mediaItem = descargasServicio.fetchNextEpisode(mediaItem);
                            if (mediaItem == null) {
                                return;
                            }
                        }
                        descargasServicio.downloadManager.downloadPoster(mediaItem);
                        // attempt counts only 403 and 429 retries in this run; after 6, or once
                        // the item stops downloading, the loop returns without error.
                        int attempt = 0;
                        boolean tokenRefreshed = false;
                        while (true) {
                            if (attempt < 6 && descargasServicio.isStillDownloading(mediaItem)) {
                                // Resolve a new download address when none is known or the last one is stale.
                                if (mediaItem.url.isEmpty() || System.currentTimeMillis() - mediaItem.tokenAt > 144000000L) {
                                    // A stale address is one older than 144000000 ms, which is 40
                                    // hours. Failing to resolve one ends the run; tokenRefreshed
                                    // records that this run already got a fresh address.
                                    if (!descargasServicio.resolveArchiveUrl(mediaItem)) {
                                        return;
                                    }
                                    tokenRefreshed = true;
                                }
                                File file = descargasServicio.downloadManager.mediaFile(mediaItem);
                                // Bytes already on disk become the resume offset; a missing file
                                // starts from 0.
                                long length = file.exists() ? file.length() : 0L;
                                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("https://media-host.example" + mediaItem.url).openConnection();
                                // Connecting may take 20 seconds, and each read may wait up to 45
                                // seconds.
                                httpURLConnection.setConnectTimeout(20000);
                                httpURLConnection.setReadTimeout(45000);
                                if (length > 0) {
                                    // With 1500 bytes on disk this asks for "bytes=1500-".
                                    httpURLConnection.setRequestProperty("Range", "bytes=" + length + "-");
                                }
                                int responseCode = httpURLConnection.getResponseCode();
                                // 416 means the requested range starts past the end; with a known
                                // total of 5000 and 5000 bytes on disk, the file is already
                                // complete.
                                if (responseCode == 416 && mediaItem.total > 0 && length >= mediaItem.total) {
                                    httpURLConnection.disconnect();
                                    descargasServicio.markReadyOffline(mediaItem);
                                    return;
                                }
                                // A 403 for an address obtained in this run is a hard failure; for
                                // an older one the address is cleared so the next pass resolves it
                                // again.
                                if (responseCode == 403) {
                                    httpURLConnection.disconnect();
                                    if (tokenRefreshed) {
                                        throw new IOException("token");
                                    }
                                    mediaItem.url = "";
                                    attempt++;
                                } else if (responseCode == 429) {
                                    httpURLConnection.disconnect();
                                    try {
                                        Thread.sleep(15000L);
                                    } catch (InterruptedException ignored) {
                                    }
                                    attempt++;
                                } else if (responseCode == 200 || responseCode == 206) {
                                    // A 200 means the whole file is coming, so the offset goes
                                    // back to 0 and the file is opened below without append,
                                    // overwriting its contents.
                                    if (responseCode == 200) {
                                        length = 0;
                                    }
                                    long contentLength;
                                    if (responseCode == 206) {
                                        // The total size follows the slash in "bytes start-end/total".
                                        String headerField = httpURLConnection.getHeaderField("Content-Range");
                                        long totalFromRange = -1;
                                        if (headerField != null) {
                                            // "bytes 1000-1999/5000" gives 5000, while
                                            // "*" or no slash leaves -1 and keeps the previous
                                            // total.
                                            int lastIndexOf = headerField.lastIndexOf('/');
                                            if (lastIndexOf > 0) {
                                                try {
                                                    totalFromRange = Long.parseLong(headerField.substring(lastIndexOf + 1).trim());
                                                } catch (NumberFormatException ignored) {
                                                }
                                            }
                                        }
                                        contentLength = totalFromRange;
                                    } else {
                                        // For a 200 the body length is the full size, or -1 when
                                        // the server does not send one.
                                        contentLength = httpURLConnection.getContentLengthLong();
                                    }
                                    // Sizes of zero or less leave the known total unchanged.
                                    if (contentLength > 0) {
                                        mediaItem.total = contentLength;
                                    }
                                    DownloadStore downloadManager = descargasServicio.downloadManager;
                                    long freeBytes = -1;
                                    // If free space cannot be read, freeBytes stays -1 and the
                                    // space check is skipped.
                                    try {
                                        freeBytes = new StatFs(downloadManager.directory.getPath()).getAvailableBytes();
                                    } catch (Exception ignored) {
                                    }
                                    // Require the remaining bytes plus a 200 MB margin of free space.
                                    if (mediaItem.total > 0 && freeBytes >= 0 && freeBytes < (mediaItem.total - length) + 209715200) {
                                        // For example, a total of 1000000000 with 400000000 on
                                        // disk needs at least 809715200 bytes free.
                                        httpURLConnection.disconnect();
                                        descargasServicio.markFailed(mediaItem, "espacio");
                                        return;
                                    } else {
                                        try {
                                            // Appends only for 206, so writing continues at the
                                            // offset sent in the Range header.
                                            try (InputStream inputStream = httpURLConnection.getInputStream();
                                                 FileOutputStream fileOutputStream = new FileOutputStream(file, responseCode == 206)) {
                                                // Reads in 256 KiB chunks; bytes holds the running
                                                // count after each write.
                                                byte[] buffer = new byte[262144];
                                                long lastUpdate = 0;
                                                while (true) {
                                                    int read = inputStream.read(buffer);
                                                    // read returns -1 at end of stream, which ends the
                                                    // copy.
                                                    if (read <= 0) {
                                                        break;
                                                    }
                                                    fileOutputStream.write(buffer, 0, read);
                                                    length += read;
                                                    mediaItem.bytes = length;
                                                    long currentTimeMillis = System.currentTimeMillis();
                                                    // Checks run at most once per 700 ms rather than per
                                                    // chunk: stop if the item no longer downloads, pause
                                                    // it as "esperando" if downloading is not allowed,
                                                    // otherwise save state.
                                                    if (currentTimeMillis - lastUpdate > 700) {
                                                        if (!descargasServicio.isStillDownloading(mediaItem)) {
                                                            httpURLConnection.disconnect();
                                                            return;
                                                        }
                                                        lastUpdate = currentTimeMillis;
                                                        if (!descargasServicio.downloadManager.canDownload()) {
                                                            mediaItem.state = "esperando";
                                                            httpURLConnection.disconnect();
                                                            return;
                                                        }
                                                        descargasServicio.downloadManager.saveState(false);
                                                        // lastNotifyTime is kept on the service, so all
                                                        // downloads of that service share this 700 ms
                                                        // notification throttle.
                                                        if (lastUpdate - descargasServicio.lastNotifyTime > 700) {
                                                            descargasServicio.lastNotifyTime = lastUpdate;
                                                            descargasServicio.downloadManager.notifyListeners();
                                                        }
                                                    }
                                                }
                                            }
                                        } finally {
                                            // Runs whether copying ended normally, returned early
                                            // or threw.
                                            httpURLConnection.disconnect();
                                        }
                                        // The file is complete once the count of bytes written
                                        // reaches a known positive total.
                                        if (mediaItem.total > 0 && length >= mediaItem.total) {
                                            descargasServicio.markReadyOffline(mediaItem);
                                            return;
                                        }
                                        // A stream that ended early while the item is still wanted
                                        // becomes an error, so the catch below schedules a retry.
                                        if (descargasServicio.isStillDownloading(mediaItem)) {
                                            throw new IOException("corte");
                                        }
                                        return;
                                    }
                                } else {
                                    httpURLConnection.disconnect();
                                    // Any other status code is an error handled by the catch
                                    // below.
                                    throw new IOException("http " + responseCode);
                                }
                            } else {
                                // Six attempts used, or the item no longer downloading, ends the
                                // run without error.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // A failure counts only when this object is still the stored item for its
                        // id and its state is still "bajando"; otherwise it is ignored.
                        if (descargasServicio.downloadManager.getItem(mediaItem.id) == mediaItem && "bajando".equals(mediaItem.state)) {
                            // mediaItem.retries persists across runs, unlike the per-run attempt
                            // loop counter.
                            int attempts = mediaItem.retries + 1;
                            mediaItem.retries = attempts;
                            // retries starts from its stored value, so the sixth counted failure
                            // marks the item failed with "red".
                            if (attempts >= 6) {
                                descargasServicio.markFailed(mediaItem, "red");
                            } else {
                                // Queue the item again with a delay that grows with each failed attempt.
                                mediaItem.state = "cola";
                                // For example, the third failure sets retries to 3 and allows a
                                // new attempt 15000 ms from now.
                                descargasServicio.retryAfter.put(mediaItem.id, System.currentTimeMillis() + (mediaItem.retries * 5000L));
                            }
                        }
                    }
                    return;
                } finally {
                    // Both ids are removed because mediaItem may now be the next episode with a
                    // different id; a full save and a notification follow every exit.
                    threads.remove(itemId);
                    if (mediaItem != null) {
                        threads.remove(mediaItem.id);
                    }
                    descargasServicio.downloadManager.saveState(true);
                    descargasServicio.downloadManager.notifyListeners();
                }
            case 9:
                WebBridge webBridge = (WebBridge) this.target;
                ThemePreferences themePreferences = (ThemePreferences) this.argument;
                PrincipalActivity principalActivity = webBridge.activity;
                // The new theme is stored first, then its background color is painted on the
                // window, the root layout and the web view if one exists.
                principalActivity.theme = themePreferences;
                int backgroundColor = themePreferences.backgroundColor;
                principalActivity.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
                principalActivity.rootLayout.setBackgroundColor(backgroundColor);
                WebView webView = principalActivity.webView;
                if (webView != null) {
                    webView.setBackgroundColor(backgroundColor);
                }
                // The theme is applied to the activity only when no custom view is shown and the
                // splash overlay is absent or hidden.
                if (principalActivity.customView == null) {
                    WelcomeOverlay welcomeOverlay = principalActivity.splashOverlay;
                    if (welcomeOverlay == null || !welcomeOverlay.isVisible()) {
                        themePreferences.applyToActivity(principalActivity);
                    }
                }
                // The offline layout is rebuilt for the new theme; its old index and visibility
                // are read before removal and restored after. Math.max turns an index of -1,
                // returned when it was not a child, into 0.
                int indexOfChild = principalActivity.rootLayout.indexOfChild(principalActivity.offlineLayout);
                int visibility = principalActivity.offlineLayout.getVisibility();
                principalActivity.rootLayout.removeView(principalActivity.offlineLayout);
                principalActivity.offlineLayout = principalActivity.buildOfflineLayout();
                principalActivity.offlineLayout.setVisibility(visibility);
                principalActivity.rootLayout.addView(principalActivity.offlineLayout, Math.max(0, indexOfChild), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                break;
            case 10:
                PlayerOwner playerOwner3 = (PlayerOwner) this.target;
                PlaybackMetadata playbackMetadata = (PlaybackMetadata) this.argument;
                PlayerHolder playerHolder2 = playerOwner3.holder;
                MediaPlayer mediaPlayer2 = playerHolder2.player;
                // The metadata is stored before the event is sent, so listeners reading the player
                // see the new value.
                mediaPlayer2.metadata = playbackMetadata;
                mediaPlayer2.eventDispatcher.sendEvent(25, new TracksChangedEvent(playbackMetadata));
                break;
            case 11:
                PlayerOwner playerOwner4 = (PlayerOwner) this.target;
                EventLock eventLock = (EventLock) this.argument;
                // Same lock wait as kind 3; here the lock also travels inside the event runnable.
                synchronized (eventLock) {
                }
                PlayerHolder playerHolder3 = playerOwner4.holder;
                AnalyticsCollector analyticsCollector2 = playerHolder3.player.analytics;
                // The event time comes from the period currently playing in the collector's queue.
                EventTime createEventTime = analyticsCollector2.createEventTime((MediaPeriodId) analyticsCollector2.periodQueue.playingPeriod);
                analyticsCollector2.notifyListeners(createEventTime, 1020, new EventRunnable(createEventTime, eventLock, 13));
                break;
            case 12:
                VideoSurfaceHolder videoSurfaceHolder = (VideoSurfaceHolder) this.target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.argument;
                SurfaceTexture surfaceTexture2 = videoSurfaceHolder.texture;
                Surface surface = videoSurfaceHolder.currentSurface;
                // The new Surface reaches every player before the old texture and surface are
                // released, so no player keeps a released surface.
                Surface surface2 = new Surface(surfaceTexture);
                videoSurfaceHolder.texture = surfaceTexture;
                videoSurfaceHolder.currentSurface = surface2;
                Iterator it = videoSurfaceHolder.players.iterator();
                while (it.hasNext()) {
                    ((PlayerHolder) it.next()).player.setVideoSurface(surface2);
                }
                // Either old value is null when none was set before.
                if (surfaceTexture2 != null) {
                    surfaceTexture2.release();
                }
                if (surface != null) {
                    surface.release();
                    break;
                }
                break;
            case 13:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.argument;
                // Passing false tells the job scheduler the job does not need to be rescheduled.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                break;
            default:
                ((FontCallback) this.target).onFontReady((Typeface) this.argument);
                break;
        }
    }
}

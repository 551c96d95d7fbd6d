/*
 * Plays a downloaded file from DownloadStore in a full-window VideoView, resuming at the item's
 * saved position and writing progress back. onCreate first asks the store for a block reason and,
 * if there is one, shows a dialog instead of building the player. Otherwise onPrepared seeks and
 * starts playback, then posts the activity itself as a Runnable every 10 s to save progress while
 * playing. Pause, stop and completion also save. The first save that marks the item as watched
 * queues a next-episode placeholder for its series.
 */
package cloud.dralebex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

// Reproductor de descargas: abre el archivo de la descarga "id" y guarda la posicion.
public final class ReproductorActivity extends Activity
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, Runnable {

    /** Codigo de los listeners del dialogo que cierra el reproductor (su rama por defecto). */
    public static int DEFAULT_MODE = 3;

    public DownloadStore store;
    public String itemId;
    public VideoView videoView;
    /**
     * Set only in onPrepared. It guards onResume and the pause and stop saves so the position is
     * not read before the media is ready.
     */
    public boolean prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = DownloadStore.getInstance(this);
        // String.valueOf turns a missing extra into the text "null", so itemId is never null.
        itemId = String.valueOf(getIntent().getStringExtra("id"));
        DownloadItem item = store.getItem(itemId);
        // An empty reason lets playback go on. Any other text is shown in the dialog, and the
        // player is never built.
        String reason = store.blockReason(item);
        if (!reason.isEmpty()) {
            new AlertDialog.Builder(this, 2131820709)
                .setMessage(reason)
                .setPositiveButton("Aceptar", new DialogClickListener(DEFAULT_MODE, this))
                .setOnCancelListener(new DialogCancelListener(DEFAULT_MODE, this))
                .show();
            // Returning here leaves videoView null, which is why onPause and onStop test it before
            // touching the player.
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setVideoPath(store.mediaFile(item).getPath());
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        DownloadItem item = store.getItem(itemId);
        // seekTo takes ms, like position: 754000 resumes at 12:34. The int cast holds for
        // positions under about 24 days.
        if (item != null && item.position > 0) videoView.seekTo((int) item.position);
        videoView.start();
        // Removing first keeps a single save loop even if onPrepared runs more than once.
        videoView.removeCallbacks(this);
        videoView.postDelayed(this, 10000L);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Saving the duration as both position and length records the file as played to its end.
        int duration = videoView.getDuration();
        saveProgress(duration, duration);
    }

    // guardado periodico mientras se reproduce
    @Override
    public void run() {
        // Saves only while playing but reposts regardless, so the 10 s loop survives a pause in
        // playback until onPause removes it.
        if (videoView.isPlaying()) saveProgress(videoView.getCurrentPosition(), videoView.getDuration());
        videoView.postDelayed(this, 10000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loop restarts here only after preparation. Before that, onPrepared starts it.
        if (prepared) {
            videoView.removeCallbacks(this);
            videoView.postDelayed(this, 10000L);
        }
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.removeCallbacks(this);
            // One last save, since the periodic loop was just cancelled.
            if (prepared) saveProgress(videoView.getCurrentPosition(), videoView.getDuration());
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (videoView != null && prepared) saveProgress(videoView.getCurrentPosition(), videoView.getDuration());
        // Runs even when the player was never built, for example after the blocking dialog.
        store.saveState(true);
        super.onStop();
    }

    public final void saveProgress(long position, long duration) {
        DownloadItem item = store.getItem(itemId);
        // Nothing is saved when the item is no longer in the store or the position is negative.
        if (item == null || position < 0) return;
        // watchedAt is read before updateProgress and checked again after it. Only the switch from
        // unwatched to watched queues the next episode, so later saves of a watched item do not.
        boolean watched = item.watchedAt != 0;
        store.updateProgress(position, duration, itemId);
        if (!watched && item.watchedAt != 0) queueNextEpisode(item);
    }

    /**
     * Descargas inteligentes: al terminar de ver un episodio se pone en cola un solo item
     * "siguiente" por serie; el servicio lo cambia por el episodio que sigue.
     */
    public final void queueNextEpisode(DownloadItem episode) {
        // Only episodes with a series id qualify, and only while the inteligentes preference is on
        // (default true).
        if (!"episodio".equals(episode.type) || episode.seriesId.isEmpty()
                || !store.preferences.getBoolean("inteligentes", true)) return;
        DownloadItem next = new DownloadItem();
        // The key "s" + seriesId is shared by every episode of a series, for example s42, so the
        // map holds at most one placeholder per series.
        next.id = "s" + episode.seriesId;
        next.type = "siguiente";
        next.seriesId = episode.seriesId;
        next.seriesName = episode.seriesName;
        next.title = episode.seriesName;
        next.subtitle = "Siguiente episodio";
        next.season = episode.season;
        next.episode = episode.episode;
        next.account = episode.account;
        next.profile = episode.profile;
        next.forKids = episode.forKids;
        next.createdAt = System.currentTimeMillis();
        next.state = "cola";
        synchronized (store) {
            DownloadItem queued = store.items.get(next.id);
            // uno por serie; el que ya se esta pidiendo se deja, y se respeta el tope del equipo
            if (queued != null ? "bajando".equals(queued.state)
                    : store.items.size() >= store.getLimit(25, "porEquipo")) return;
            store.items.put(next.id, next);
        }
        // Saving, notifying listeners and starting the service happen after the lock is released
        // and the map already holds the placeholder.
        store.saveState(true);
        store.notifyListeners();
        store.startServiceIfPending();
    }
}

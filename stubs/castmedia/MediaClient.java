// Stand-in for the Cast SDK's RemoteMediaClient, played by the stand-in device: it keeps what it is given.
package castmedia;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public final class MediaClient implements Runnable {
    public String url = "";
    public String contentType;
    public String title;
    // Subtitle urls; track id n is tracks.get(n - 1).
    public List<String> tracks = new ArrayList<>();
    public long[] activeTracks = new long[0];
    public boolean playing;
    public long positionMs;
    public long playingSince;
    public final List<Runnable> callbacks = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Nothing is sent to a device: load only keeps its arguments, clears the active tracks and
     * starts the local clock.
     */
    public void load(String url, String contentType, String title, List<String> tracks, long positionMs) {
        this.url = url;
        this.contentType = contentType;
        this.title = title;
        this.tracks = tracks;
        this.activeTracks = new long[0];
        this.positionMs = positionMs;
        playingSince = SystemClock.elapsedRealtime();
        playing = true;
        handler.removeCallbacks(this);
        run();
    }

    public void setActiveMediaTracks(long[] trackIds) {
        activeTracks = trackIds;
        report();
    }

    /**
     * While playing, the position follows the local clock from playingSince; for example, loading
     * at 5000 ms and asking 2000 ms later gives 7000.
     */
    public long getApproximateStreamPosition() {
        return playing ? positionMs + SystemClock.elapsedRealtime() - playingSince : positionMs;
    }

    public void stop() {
        positionMs = getApproximateStreamPosition();
        playing = false;
        handler.removeCallbacks(this);
        report();
    }

    public void registerCallback(Runnable callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Runnable callback) {
        callbacks.remove(callback);
    }

    // While playing, the device reports its position every second to whoever listens.
    @Override
    public void run() {
        report();
        if (playing && !callbacks.isEmpty()) handler.postDelayed(this, 1000L);
    }

    private void report() {
        for (Runnable callback : new ArrayList<>(callbacks)) callback.run();
    }
}

package cloud.dralebex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.compat.MediaPlatformCompat;
import app.compat.NotificationPlatformCompat;
import app.image.TaskRunnable;

// Servicio en primer plano que baja la cola de descargas (bucle: TaskRunnable 17,
// cada descarga: DispatchTask 8) y muestra el avance en una notificacion.
public final class DescargasServicio extends Service {

    public volatile boolean running;
    public DownloadStore downloadManager;
    // id de la descarga -> hora a partir de la cual se puede reintentar
    public final ConcurrentHashMap<String, Long> retryAfter = new ConcurrentHashMap<>();
    // id de la descarga -> hilo que la baja
    public final ConcurrentHashMap<String, Thread> threadsByItem = new ConcurrentHashMap<>();
    public NotificationManager notificationManager;
    public volatile long lastNotifyTime;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = DownloadStore.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = NotificationPlatformCompat.newDownloadsChannel();
            NotificationPlatformCompat.setChannelDescription(channel);
            NotificationPlatformCompat.disableBadge(channel);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = buildNotification("Preparando descargas", "", -1);
        if (Build.VERSION.SDK_INT >= 29) {
            MediaPlatformCompat.startForegroundCompat(this, notification);
        } else {
            startForeground(71, notification);
        }
        // Un solo bucle a la vez; al terminar pone running en false y detiene el servicio.
        if (!running) {
            running = true;
            new Thread(new TaskRunnable(17, this), "pn-descargas").start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Los hilos de descarga lo ven en isStillDownloading y se detienen.
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // percent < 0: barra indeterminada
    public Notification buildNotification(String title, String text, int percent) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
            ? NotificationPlatformCompat.newNotificationBuilder(this) : new Notification.Builder(this);
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setProgress(100, Math.max(0, percent), percent < 0)
            .build();
    }

    // la descarga sigue en la lista, en "bajando", y el servicio sigue activo
    public boolean isStillDownloading(DownloadItem item) {
        return running && downloadManager.getItem(item.id) == item && "bajando".equals(item.state);
    }

    /**
     * Pide al panel la direccion del archivo. Una negativa marca la descarga con error y da
     * false; un fallo del panel (5xx) o de la red lanza, para que se reintente.
     */
    public boolean resolveArchiveUrl(DownloadItem item) throws Exception {
        JSONObject response = downloadManager.requestDownload(item);
        int status = response.optInt("status");
        if (status >= 500) throw new IOException("panel " + status);
        String url = response.optString("url");
        if (status != 200 || url.isEmpty()) {
            markFailed(item, response.optString("error", "panel"));
            return false;
        }
        item.url = url;
        item.tokenAt = System.currentTimeMillis();
        return true;
    }

    /**
     * Cambia un item "siguiente" por el episodio que sigue, segun el panel. Sin siguiente episodio
     * (o si ya esta en el equipo) el item se quita y da null; otra negativa lo marca con error.
     */
    public DownloadItem fetchNextEpisode(DownloadItem item) throws Exception {
        JSONObject response = downloadManager.requestDownload(item);
        int status = response.optInt("status");
        if (status >= 500) throw new IOException("panel " + status);
        if (status != 200 && status != 404) {
            markFailed(item, response.optString("error", "panel"));
            return null;
        }
        DownloadItem next = new DownloadItem();
        next.type = "episodio";
        next.streamId = response.optString("id");
        next.id = "e" + next.streamId;
        synchronized (downloadManager) {
            if (downloadManager.getItem(item.id) != item) return null;
            if (status == 404 || next.streamId.isEmpty() || downloadManager.getItem(next.id) != null) {
                downloadManager.items.remove(item.id);
                return null;
            }
            next.ext = response.optString("ext", "mp4").toLowerCase();
            next.title = item.seriesName.isEmpty() ? response.optString("serieNombre") : item.seriesName;
            next.subtitle = response.optString("titulo");
            next.poster = response.optString("poster");
            next.cover = response.optString("portada");
            next.seriesId = item.seriesId;
            next.seriesName = next.title;
            next.season = response.optInt("temporada");
            next.episode = response.optInt("episodio");
            next.duration = response.optLong("duracion") * 1000L;
            next.forKids = item.forKids;
            next.account = item.account;
            next.profile = item.profile;
            next.createdAt = System.currentTimeMillis();
            next.url = response.optString("url");
            next.tokenAt = next.url.isEmpty() ? 0 : System.currentTimeMillis();
            next.state = "bajando";
            downloadManager.items.remove(item.id);
            downloadManager.items.put(next.id, next);
        }
        retryAfter.remove(item.id);
        return next;
    }

    public void markReadyOffline(DownloadItem item) {
        item.state = "lista";
        item.errorMessage = "";
        item.downloadedAt = System.currentTimeMillis();
        item.bytes = downloadManager.mediaFile(item).length();
        retryAfter.remove(item.id);
    }

    public void markFailed(DownloadItem item, String reason) {
        item.state = "error";
        item.errorMessage = reason;
        retryAfter.remove(item.id);
    }
}

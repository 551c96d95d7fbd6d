/*
 * Static helpers that call newer media, audio, surface and service APIs: they build performance
 * points, a media session and a surface transaction, set audio builder options, and start or bind
 * services.
 */
package app.compat;

import binding.BindServiceCallback;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.session.MediaSession;
import android.view.SurfaceControl;

import cloud.dralebex.app.DescargasServicio;

import java.util.concurrent.Executor;

public abstract class MediaPlatformCompat {
    /**
     * Fixed point of 1280 by 720 pixels at 60 frames per second.
     */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint720p() {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(
            int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    public static MediaSession createMediaSession(Context context) {
        // The session is tagged "CastMediaSession" and passes a null extras bundle.
        return new MediaSession(context, "CastMediaSession", null);
    }

    public static SurfaceControl.Transaction createSurfaceTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static void noOp() {
    }

    public static void setCapturePolicyAllowAll(AudioAttributes.Builder builder) {
        // Any app may capture this audio.
        builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }

    public static void setOffloadedPlayback(AudioTrack.Builder builder, boolean isOffloaded) {
        builder.setOffloadedPlayback(isOffloaded);
    }

    public static void startForegroundCompat(DescargasServicio service, Notification notification) {
        // Uses 71 as the notification id and marks the foreground service as data sync.
        service.startForeground(71, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    /**
     * The flag value 4225 is passed unchanged, and the callback runs on the given executor; the
     * boolean reports whether binding started.
     */
    public static boolean bindServiceCompat(Context context, Intent intent, Executor executor, BindServiceCallback callback) {
        return context.bindService(intent, 4225, executor, callback);
    }
}

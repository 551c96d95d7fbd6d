/*
 * Static helpers that call notification, picture-in-picture, audio focus and receiver APIs for the
 * app's service and activity. The channel id "descargas" is shared by newNotificationBuilder and
 * newDownloadsChannel, so notifications built for the service land in the channel those helpers
 * describe. The same holds for the availability channel id in the lookup and the constructor.
 */
package app.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import app.tasks.ForegroundReceiver;

import cloud.dralebex.app.DescargasServicio;
import cloud.dralebex.app.PrincipalActivity;

import java.util.ArrayList;

public abstract class NotificationPlatformCompat {
    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static Notification.Builder newNotificationBuilder(DescargasServicio service) {
        // The channel must exist on the NotificationManager before a notification built here is
        // posted, or the notification is not shown.
        return new Notification.Builder(service, "descargas");
    }

    public static NotificationChannel newDownloadsChannel() {
        // Low importance: the notification is shown without sound.
        return new NotificationChannel("descargas", "Descargas", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id has been created yet, so callers can create it
        // with newAvailabilityChannel.
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel newAvailabilityChannel(String name) {
        // High importance, so these notifications can make sound and pop up.
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static PictureInPictureParams.Builder newPictureInPictureBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static RemoteAction newRemoteAction(Icon iconWithResource, String label, String contentDescription, PendingIntent pendingIntent) {
        return new RemoteAction(iconWithResource, label, contentDescription, pendingIntent);
    }

    public static AudioFocusRequest.Builder newAudioFocusBuilder(int gainType) {
        return new AudioFocusRequest.Builder(gainType);
    }

    public static AudioFocusRequest.Builder newAudioFocusBuilder(AudioFocusRequest request) {
        // Copies the settings of an existing request into a new builder.
        return new AudioFocusRequest.Builder(request);
    }

    public static void noOp() {
    }

    public static void setChannelDescription(NotificationChannel channel) {
        channel.setDescription("Avance de las peliculas y episodios que se descargan para ver sin internet");
    }

    public static void setPipActions(PictureInPictureParams.Builder builder, ArrayList<RemoteAction> remoteActions) {
        builder.setActions(remoteActions);
    }

    public static void startForegroundService(Context context, Intent intent) {
        // The started service must then call startForeground, as startForegroundCompat does,
        // within the platform's time limit.
        context.startForegroundService(intent);
    }

    public static void abandonAudioFocusRequest(AudioManager audioManager, AudioFocusRequest request) {
        // Pass the same request that was used to gain focus, or the wrong request is abandoned.
        audioManager.abandonAudioFocusRequest(request);
    }

    public static void registerForegroundReceiver(PrincipalActivity activity, ForegroundReceiver receiver, IntentFilter filter) {
        // The receiver is registered as not exported, so other apps cannot send it broadcasts.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void enterPictureInPictureMode(PrincipalActivity activity, PictureInPictureParams params) {
        activity.enterPictureInPictureMode(params);
    }
}

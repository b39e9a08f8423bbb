/*
 * Static helpers that each make one platform call, covering notification builder settings, channel
 * creation, foreground service start, receiver registration, surface textures, binder lookup and
 * ISO time formatting. None keeps state, and those that return a value pass back the platform
 * result unchanged.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.IBinder;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import support.ServiceHolder;

/**
 * Thin static wrappers around platform notification, receiver, service and time calls.
 */
public abstract class NotificationUtils {
    /**
     * The builder setters return the same builder, so calls can be chained.
     */
    public static Notification.Builder setBadgeIconNone(Notification.Builder builder) {
        return builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void setGroupAlertAll(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }

    public static Notification.Builder clearShortcutId(Notification.Builder builder) {
        return builder.setShortcutId(null);
    }

    public static Notification.Builder clearTimeout(Notification.Builder builder) {
        return builder.setTimeoutAfter(0L);
    }

    public static Notification.Builder newBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel newChannel(String id, String name) {
        // Channels are created with default importance, which shows the notification everywhere
        // and makes sound but does not pop up visually.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, Handler handler) {
        // The receiver is not exported, so other apps cannot send it broadcasts. The null
        // permission adds no sender check, and the receiver runs on the given handler's thread.
        return context.registerReceiver(receiver, filter, null, handler, Context.RECEIVER_NOT_EXPORTED);
    }

    public static SurfaceTexture newSurfaceTexture() {
        // Passing false creates the texture without single-buffer mode.
        return new SurfaceTexture(false);
    }

    public static IBinder getBinder(ServiceHolder holder) {
        return holder.getBinder();
    }

    public static String formatInstant(Instant instant) {
        // Formats the instant in UTC with a trailing Z and prints fractional seconds only when
        // they are nonzero.
        return DateTimeFormatter.ISO_INSTANT.format(instant);
    }
}

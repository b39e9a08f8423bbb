/*
 * Thin static wrappers over notification-channel, StrictMode and java.time calls, each making one
 * platform call with fixed arguments. The channel ids are hard-coded in pairs, so the channel
 * built by createFallbackChannel or createAvailabilityChannel is the one the matching getter looks
 * up by the same id.
 */
package app.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.StrictMode;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class NotificationCompat {

    public static NotificationChannel createFallbackChannel(String channelName) {
        return new NotificationChannel("fcm_fallback_notification_channel",
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    public static void setChannelLightColor(NotificationChannel channel) {
        channel.setLightColor(Color.BLUE);
    }

    public static void enableChannelVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    /**
     * Uses high importance, unlike the fallback channel, which gets default importance.
     */
    public static NotificationChannel createDefaultChannel() {
        return new NotificationChannel("my_channel_id",
                "My Notification Channel",
                NotificationManager.IMPORTANCE_HIGH
        );
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager mNotificationManager) {
        // The platform returns null when no channel with this id has been created yet.
        return mNotificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createAvailabilityChannel(String channelName) {
        return new NotificationChannel("com.google.android.gms.availability",
                channelName,
                NotificationManager.IMPORTANCE_HIGH
        );
    }

    /**
     * ISO_LOCAL_DATE keeps only year, month and day, so the time of day is dropped from the text.
     */
    public static String formatIsoDate(LocalDateTime day) {
        return day.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    /**
     * The result is the same instant seen at a zero offset, so its wall-clock fields are UTC.
     */
    public static OffsetDateTime toUtcOffset(Instant instant) {
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void noOp() {
        // do nothing
    }

    public static void setChannelId(Notification.Builder builder, String channelId) {
        builder.setChannelId(channelId);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void detectUnbufferedIo(StrictMode.ThreadPolicy.Builder strictModeBuilder) {
        strictModeBuilder.detectUnbufferedIo();
    }

    /**
     * Returns null until createFallbackChannel's channel has been registered with the manager
     * under this id.
     */
    public static NotificationChannel getFallbackChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }
}

package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

/**
 * Notification calls that exist from API 26 on; callers check the API level first.
 */
public final class PlatformApi {

    private PlatformApi() {
    }

    /** A builder that posts to the given channel. */
    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /** A channel with the given importance, id and display name. */
    public static NotificationChannel newNotificationChannel(int importance, String id, String name) {
        return new NotificationChannel(id, name, importance);
    }

    /** Shows no badge for the channel's notifications. */
    public static void applyLowImportanceOption(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /** Turns vibration off for the channel. */
    public static void applyQuietOption(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    /** Nothing needs preparing on API 26 and above. */
    public static void prepareChannelApi() {
    }
}

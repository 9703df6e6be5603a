/*
 * Drives the notification path end to end as a runnable demonstration rather than a check. It
 * grants the posting permission, starts MainActivity, selects an account through
 * NotificationHelper and hands a push map to handlePushMessage. It then reads back the posted
 * notification from the NotificationManager and fires its content intent, which starts
 * MainActivity again with that intent. Results are printed instead of asserted, so the run fails
 * only if a call throws.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.mimose.mimose_mobile.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start with Robolectric as the host: the user allows notifications, the app starts,
 * a chat push arrives for the signed-in account, and the user taps the notification it posts.
 * Left out of the default test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any push is handled, since NotificationsTest shows handlePushMessage
        // returns false and posts nothing while this permission is denied.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(MainActivity.class).setup();

        // The account must be selected first, because a push whose account differs from the
        // selected one, or that arrives with none selected, is refused.
        NotificationHelper.switchAccount(app, "alice");
        Map<String, Object> push = new HashMap<>();
        push.put("account", "alice");
        push.put("key", "push-1");
        push.put("kind", "chat");
        push.put("id", "42");
        push.put("title", "Bob");
        push.put("body", "Are you coming tonight?");
        // A current timestamp keeps the push from being dropped; NotificationsTest shows a push
        // stamped 1 is not posted.
        push.put("timestamp", System.currentTimeMillis());
        System.out.println("posted: " + NotificationHelper.VARIANT_0.handlePushMessage(app, push));

        // Index 0 is read without a length check, so if handlePushMessage returned false the array
        // is empty and this line throws.
        StatusBarNotification posted =
                NotificationHelper.getNotificationManager(app).getActiveNotifications()[0];
        Notification notification = posted.getNotification();
        System.out.println("tag: " + posted.getTag() + ", id: " + posted.getId()
                + ", channel: " + notification.getChannelId());
        System.out.println("title: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ", text: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));

        // Under Robolectric, sending the PendingIntent records the activity start instead of
        // launching it, so the started intent is fetched from the application shadow.
        notification.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A second MainActivity built with that intent shows the target extra arrives on the
        // activity's intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("started: " + activity.getClass().getName() + " with target "
                + activity.getIntent().getStringExtra("mimose_notification_target"));
    }
}

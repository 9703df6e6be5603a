/*
 * Specifies how NotificationHelper turns push maps into posted notifications, registers channels,
 * tracks the selected account and builds the tap intent, all against Robolectric's
 * NotificationManager and the mimose_notifications shared preferences. setUp grants the posting
 * permission so each test starts where posting is possible. Most tests first call switchAccount,
 * since pushes are accepted only for the selected account. Results are read through the manager's
 * active notifications, its shadow, or the preference entries account, since:<account> and
 * seen:<account>.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import com.mimose.mimose_mobile.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final NotificationHelper helper = NotificationHelper.VARIANT_0;

    private Application app;

    private NotificationManager manager;

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = NotificationHelper.getNotificationManager(app);
        // Read directly so tests can check the stored account, since times and seen lists that the
        // helper keeps here.
        preferences = app.getSharedPreferences("mimose_notifications", Context.MODE_PRIVATE);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static Map<String, Object> push(String account, String key, String kind, String id) {
        Map<String, Object> data = new HashMap<>();
        data.put("account", account);
        data.put("key", key);
        data.put("kind", kind);
        data.put("id", id);
        data.put("title", "Title " + key);
        data.put("body", "Body " + key);
        // A second ahead of now keeps each push newer than any time switchAccount stored earlier
        // in the test; a push stamped 1 is not posted, as the silent-and-old test shows.
        data.put("timestamp", System.currentTimeMillis() + 1000);
        return data;
    }

    /**
     * Fails unless exactly one notification is active, so callers also prove nothing else was
     * posted.
     */
    private StatusBarNotification only() {
        StatusBarNotification[] active = manager.getActiveNotifications();
        assertEquals(1, active.length);
        return active[0];
    }

    @Test
    public void postsOnTheKindsChannelAndReplacesTheSameTarget() {
        NotificationHelper.switchAccount(app, "a");
        Map<String, Object> data = push("a", "k1", "chat", "42");

        assertTrue(helper.handlePushMessage(app, data));

        StatusBarNotification posted = only();
        Notification notification = posted.getNotification();
        // The tag joins a fixed prefix, the kind and the id, and the notification id is the hash
        // of kind:id, so "chat" and "42" give tag mimose.social.chat.42; both depend only on the
        // target, so a later chat 42 push replaces this one.
        assertEquals("mimose.social.chat.42", posted.getTag());
        assertEquals("chat:42".hashCode(), posted.getId());
        assertEquals("mimose.messages.v1", notification.getChannelId());
        assertEquals("Title k1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body k1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(((Number) data.get("timestamp")).longValue(), notification.when);
        // Grouped per account and private on the lock screen, with a public version that shows
        // only a generic text.
        assertEquals("mimose.social.a", notification.getGroup());
        assertEquals(Notification.VISIBILITY_PRIVATE, notification.visibility);
        assertEquals("New notification",
                notification.publicVersion.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A new key with the same kind and id posts again, and only() confirms it replaced the
        // earlier notification rather than adding a second.
        assertTrue(helper.handlePushMessage(app, push("a", "k2", "chat", "42")));
        assertEquals("Title k2", only().getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void eachKindSelectsItsChannel() {
        NotificationHelper.switchAccount(app, "a");
        // Each pair is a push kind and the channel it must be posted on; chat was covered in the
        // test above.
        String[][] kinds = {{"support", "mimose.support.v1"}, {"friend", "mimose.friends.v1"},
                {"invite", "mimose.invites.v1"}, {"like", "mimose.activity.v1"}};
        for (String[] kind : kinds) {
            assertTrue(helper.handlePushMessage(app, push("a", kind[0], kind[0], "1")));
            // Tag and id are computed the same way the helper posts them, so a wrong tag or id
            // yields null and this line throws.
            assertEquals(kind[1], shadowOf(manager).getNotification("mimose.social." + kind[0] + ".1",
                    (kind[0] + ":1").hashCode()).getChannelId());
        }
    }

    @Test
    public void registersSixChannelsWithAQuietDownloadsChannel() {
        NotificationHelper.createNotificationChannels(app);

        // Six channels: messages, support, friends, invites and activity for pushes, plus a
        // downloads channel with low importance, no badge and no vibration.
        assertEquals(6, manager.getNotificationChannels().size());
        assertEquals("Direct messages", manager.getNotificationChannel("mimose.messages.v1").getName());
        assertEquals("Velora Support", manager.getNotificationChannel("mimose.support.v1").getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                manager.getNotificationChannel("mimose.activity.v1").getImportance());
        NotificationChannel downloads = manager.getNotificationChannel("mimose.downloads.v1");
        assertEquals("Music downloads", downloads.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, downloads.getImportance());
        assertFalse(downloads.canShowBadge());
        assertFalse(downloads.shouldVibrate());
    }

    @Test
    public void refusesPushesForAnotherOrNoAccountAndWithoutAKey() {
        // No account is selected yet, so the push is refused.
        assertFalse(helper.handlePushMessage(app, push("a", "k1", "chat", "1")));

        NotificationHelper.switchAccount(app, "a");
        assertFalse(helper.handlePushMessage(app, push("b", "k1", "chat", "1")));
        // A null or an empty key is refused as well, since keys are what the seen list records.
        assertFalse(helper.handlePushMessage(app, push("a", null, "chat", "1")));
        assertFalse(helper.handlePushMessage(app, push("a", "", "chat", "1")));
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void silentAndOldPushesRecordTheirKeySoARepeatStaysSilent() {
        NotificationHelper.switchAccount(app, "a");
        Map<String, Object> silent = push("a", "k1", "chat", "1");
        // display false makes a push silent: nothing is posted, but its key is still recorded.
        silent.put("display", false);
        Map<String, Object> old = push("a", "k2", "chat", "2");
        old.put("timestamp", 1L);

        assertFalse(helper.handlePushMessage(app, silent));
        assertFalse(helper.handlePushMessage(app, old));
        // Repeats of both keys stay unposted even without the display flag and with a fresh
        // timestamp, which proves their keys were recorded when first refused.
        assertFalse(helper.handlePushMessage(app, push("a", "k1", "chat", "1")));
        assertFalse(helper.handlePushMessage(app, push("a", "k2", "chat", "2")));
        assertEquals(0, manager.getActiveNotifications().length);

        // A fresh key posts once, and its repeat is refused as already seen.
        assertTrue(helper.handlePushMessage(app, push("a", "k3", "chat", "3")));
        assertFalse(helper.handlePushMessage(app, push("a", "k3", "chat", "3")));
    }

    @Test
    public void aPushThatIsNotAllowedPostsOnceItIsAllowed() {
        NotificationHelper.switchAccount(app, "a");
        // With the runtime permission denied nothing posts, and the key is not recorded, because
        // the same key posts below once posting is allowed.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertFalse(helper.handlePushMessage(app, push("a", "k1", "chat", "1")));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Disabling notifications in the manager blocks posting in the same way.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(helper.handlePushMessage(app, push("a", "k1", "chat", "1")));

        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue(helper.handlePushMessage(app, push("a", "k1", "chat", "1")));
    }

    @Test
    public void theSeenListKeepsTheNewest1024Keys() throws Exception {
        NotificationHelper.switchAccount(app, "a");
        // 1030 silent pushes exceed the list by six, so the six oldest keys, k0 to k5, are dropped
        // and k6 becomes the first entry.
        for (int i = 0; i < 1030; i++) {
            Map<String, Object> data = push("a", "k" + i, "chat", "1");
            data.put("display", false);
            helper.handlePushMessage(app, data);
        }

        // The seen list is a JSON array stored per account under seen:<account>, oldest key first.
        JSONArray seen = new JSONArray(preferences.getString("seen:a", null));
        assertEquals(1024, seen.length());
        assertEquals("k6", seen.getString(0));
        assertEquals("k1029", seen.getString(1023));
        // k0 was evicted, so it counts as new again and posts.
        assertTrue(helper.handlePushMessage(app, push("a", "k0", "chat", "1")));
    }

    @Test
    public void switchingCancelsOnlySocialNotificationsAndKeepsTheFirstSinceTime() {
        NotificationHelper.switchAccount(app, "a");
        // switchAccount stores a positive since time when an account is first selected.
        long sinceA = preferences.getLong("since:a", 0L);
        assertTrue(sinceA > 0L);
        helper.handlePushMessage(app, push("a", "k1", "chat", "1"));
        // Posted directly on the downloads channel, outside handlePushMessage, to check that
        // switching leaves it alone.
        manager.notify("downloads", 7, NotificationHelper.createNotificationBuilder(app, "mimose.downloads.v1").build());

        // Switching to the account that is already selected cancels nothing, so both notifications
        // remain.
        NotificationHelper.switchAccount(app, "a");
        assertEquals(2, manager.getActiveNotifications().length);

        // Switching to another account cancels the social notifications, stores the new account
        // and gives it its own since time.
        NotificationHelper.switchAccount(app, "b");
        assertEquals("downloads", only().getTag());
        assertEquals("b", preferences.getString("account", null));
        assertTrue(preferences.contains("since:b"));

        NotificationHelper.switchAccount(app, "a");
        // Returning to a keeps its first since time instead of resetting it.
        assertEquals(sinceA, preferences.getLong("since:a", 0L));

        // A null account removes the stored account, after which a push for a is refused.
        NotificationHelper.switchAccount(app, null);
        assertNull(preferences.getString("account", null));
        assertFalse(helper.handlePushMessage(app, push("a", "k2", "chat", "2")));
    }

    @Test
    public void theContentIntentOpensMainActivityWithTheTarget() throws Exception {
        NotificationHelper.switchAccount(app, "a");
        // A string ticketId is carried into the tap target, while a numeric one is left out, as
        // the last assertion shows.
        Map<String, Object> withTicket = push("a", "k1", "support", "5");
        withTicket.put("ticketId", "t9");
        Map<String, Object> numericTicket = push("a", "k2", "support", "6");
        numericTicket.put("ticketId", 9);
        helper.handlePushMessage(app, withTicket);
        helper.handlePushMessage(app, numericTicket);

        JSONObject target = tap("mimose.social.support.5", "support:5".hashCode());
        assertEquals("support", target.getString("kind"));
        assertEquals("5", target.getString("id"));
        assertEquals("a", target.getString("account"));
        assertEquals("t9", target.getString("ticketId"));
        assertFalse(tap("mimose.social.support.6", "support:6".hashCode()).has("ticketId"));
    }

    private JSONObject tap(String tag, int id) throws Exception {
        Notification notification = shadowOf(manager).getNotification(tag, id);
        assertNotNull(notification);
        // Sending records the activity start in Robolectric instead of launching it.
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The target travels as a JSON string extra holding kind, id, account and, when given as a
        // string, ticketId.
        return new JSONObject(started.getStringExtra("mimose_notification_target"));
    }
}

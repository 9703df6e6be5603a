/*
 * Posts app notifications for incoming push payloads, and also locates native libraries inside the
 * installed APK files, converts a proto preferences map to and from typed values, picks metadata
 * parsers by MIME type, and encodes and decodes JSON method calls and reply envelopes. The
 * notification path runs from handlePushMessage through createNotificationBuilder, which registers
 * the channels first, and then createContentIntent. The notification methods share state in one
 * preferences file: the active account, a per-account "since:" time and a per-account "seen:" key
 * list. switchAccount must have stored an account before handlePushMessage will post anything,
 * because pushes for any other account are dropped. The remaining groups are independent, apart
 * from copyBytes and toString, which branch on the instance's variant.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityNodeInfo;

import com.mimose.mimose_mobile.MainActivity;
import com.mimose.mimose_mobile.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationHelper implements MessageEncoding, MethodEncoding, LongConverter, CallHandler, SharedCallbacks {

    /**
     * Shared instances that differ only in variant; only copyBytes and toString read it, and every
     * other method behaves the same on each instance.
     */
    public static final NotificationHelper VARIANT_0 = new NotificationHelper(0);
    public static final NotificationHelper VARIANT_1 = new NotificationHelper(1);
    public static final NotificationHelper VARIANT_2 = new NotificationHelper(2);
    public static final NotificationHelper VARIANT_3 = new NotificationHelper(3);
    public static final NotificationHelper VARIANT_4 = new NotificationHelper(4);
    public static final NotificationHelper VARIANT_5 = new NotificationHelper(5);
    public static final NotificationHelper VARIANT_6 = new NotificationHelper(6);
    public static final NotificationHelper VARIANT_7 = new NotificationHelper(7);
    public static final NotificationHelper VARIANT_8 = new NotificationHelper(8);
    public static final NotificationHelper VARIANT_9 = new NotificationHelper(9);
    public static final NotificationHelper VARIANT_10 = new NotificationHelper(10);
    public static final NotificationHelper VARIANT_11 = new NotificationHelper(11);
    public static final NotificationHelper NO_DECLARED_BRAND = new NotificationHelper(12);
    public static final NotificationHelper VARIANT_14 = new NotificationHelper(14);
    public static final NotificationHelper VARIANT_15 = new NotificationHelper(15);
    public static final NotificationHelper VARIANT_16 = new NotificationHelper(16);
    public static final NotificationHelper VARIANT_17 = new NotificationHelper(17);

    /**
     * Fixed at construction; 12 is the only value that changes toString, and 26 to 28 are the only
     * values that pick a named branch in copyBytes.
     */
    public final int variant;

    public NotificationHelper(int variant) {
        this.variant = variant;
    }

    /**
     * Every call registers all channels again before building, so a builder for any channel id is
     * backed by a channel on API 26 and above. Below API 26 the plain builder is used and
     * channelId has no effect. The small icon and the gray accent color are the same for every
     * notification.
     */
    public static Notification.Builder createNotificationBuilder(
        Context context,
        String channelId
    ) {

        createNotificationChannels(context);

        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? PlatformApi.newNotificationBuilder(context, channelId)
                        : new Notification.Builder(context))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(0xFF777777);
    }

    /**
     * Below API 26 there are no notification channels, so the method returns at once. Channel
     * names are read from the default locale at call time, Russian when the language is "ru" and
     * English otherwise. Registering an id that already exists is allowed by the platform, so
     * calling this on every build is harmless.
     */
    public static void createNotificationChannels(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        boolean ru =
                "ru".equals(Locale.getDefault().getLanguage());

        List<ValuePair> channels =
                ArrayHelpers.listOf(
                        new ValuePair[]{

                        new ValuePair(
                                "mimose.messages.v1",
                                ru ? "Личные сообщения" : "Direct messages"
                        ),

                        new ValuePair(
                                "mimose.friends.v1",
                                ru ? "Заявки в друзья" : "Friend requests"
                        ),

                        new ValuePair(
                                "mimose.invites.v1",
                                ru ? "Приглашения" : "Invitations"
                        ),

                        new ValuePair(
                                "mimose.activity.v1",
                                ru ? "События Velora" : "Velora activity"
                        ),

                        new ValuePair(
                                "mimose.support.v1",
                                ru ? "Поддержка Velora" : "Velora Support"
                        ),

                        new ValuePair(
                                "mimose.downloads.v1",
                                ru ? "Скачивание музыки" : "Music downloads"
                        )
                        }
                );

        // The six channels are built in the listed order; each entry holds the channel id as first
        // and the display name as second.
        for (ValuePair channelInfo : channels) {

            String channelId =
                    (String) channelInfo.first;

            String channelName =
                    (String) channelInfo.second;

            boolean downloads =
                    "mimose.downloads.v1"
                            .equals(channelId);

            PlatformApi.prepareChannelApi();

            // IMPORTANCE_LOW shows notifications without sound, and it is used only for the
            // downloads channel; every other channel gets the default level.
            NotificationChannel channel =

                    PlatformApi.newNotificationChannel(
                            downloads
                                    ? NotificationManager.IMPORTANCE_LOW
                                    : NotificationManager.IMPORTANCE_DEFAULT,
                            channelId,
                            channelName
                    );

            // Only the downloads channel receives the two extra options, after it is constructed
            // and before it is registered.
            if (downloads) {

                PlatformApi.applyLowImportanceOption(channel);

                PlatformApi.applyQuietOption(channel);
            }

            getNotificationManager(context)
                    .createNotificationChannel(channel);
        }
    }

    /**
     * A null argument is a no-op. Only IOException is swallowed, so any runtime exception from
     * close still propagates.
     */
    public static void closeQuietly(Closeable c) {

        if (c == null) return;

        try {

            c.close();

        } catch (IOException ignored) {

        }
    }

    /**
     * The base APK always comes first and any split APKs follow in their original order. For
     * example, two splits give a three-element array {sourceDir, split0, split1}.
     */
    public static String[] getApkPaths(Context context) {

        ApplicationInfo applicationInfo =
                context.getApplicationInfo();

        String[] splitSourceDirs =
                applicationInfo.splitSourceDirs;

        if (
                splitSourceDirs == null ||
                        splitSourceDirs.length == 0
        ) {

            return new String[]{
                    applicationInfo.sourceDir
            };
        }

        String[] apks =
                new String[
                        splitSourceDirs.length + 1
                ];

        apks[0] =
                applicationInfo.sourceDir;

        System.arraycopy(
                splitSourceDirs,
                0,
                apks,
                1,
                splitSourceDirs.length
        );

        return apks;
    }

    /**
     * Searches each APK in turn for lib/<abi>/<mappedLibName> and returns the first hit as a
     * handle that holds the still-open ZipFile and its entry. The caller then owns the zip and
     * must close it. If no APK and no ABI matches, the method returns null, and every zip it
     * opened has been closed.
     */
    public static ZipEntryHandle findNativeLibrary(
            Context context,
            String[] supportedAbis,
            String mappedLibName,
            LibraryLinker logger
    ) {

        final String[] apks =
                getApkPaths(context);

        for (String apk : apks) {

            ZipFile zipFile = null;

            // An APK is opened at most five times, and the loop stops at the first success; if
            // every attempt throws, that APK is skipped.
            final int NR_OPEN_ATTEMPTS = 5;

            for (int i = 1; i <= NR_OPEN_ATTEMPTS && zipFile == null; i++) {

                try {
                    zipFile =
                            new ZipFile(
                                    new File(apk),
                                    ZipFile.OPEN_READ
                            );

                } catch (IOException ignored) {

                }
            }

            if (zipFile == null) continue;

            final int NR_ZIPFILE_ITERATION_ATTEMPTS = 5;

            for (
                    int i = 1;
                    i <= NR_ZIPFILE_ITERATION_ATTEMPTS;
                    i++
            ) {

                // ABIs are tried in the order given, so earlier ones win. For example, with
                // {"arm64-v8a", "armeabi-v7a"} and the library present under both, the arm64-v8a
                // entry is returned.
                for (String abi : supportedAbis) {

                    // File.separatorChar is '/' on Android, which is also the separator in zip
                    // entry names, so the path matches entries directly.
                    final String subPath =
                            "lib" +
                                    File.separatorChar +
                                    abi +
                                    File.separatorChar +
                                    mappedLibName;

                    // Each lookup is logged with the relative path and the APK path before the
                    // entry is queried.
                    logger.log(
                            "Looking for %s in APK %s...",
                            new Object[]{
                                    subPath,
                                    apk
                            }
                    );

                    ZipEntry entry =
                            zipFile.getEntry(subPath);

                    if (entry != null) {

                        // The handle takes over the open zip file, which is why this path returns
                        // without calling closeQuietly.
                        final ZipEntryHandle result =
                                new ZipEntryHandle(
                                        3,
                                        false
                                );

                        result.zipFile = zipFile;

                        result.zipEntry = entry;

                        return result;
                    }
                }
            }

            // Reached only when no ABI matched in this APK, so its zip is closed before the next
            // APK is tried.
            closeQuietly(zipFile);
        }

        return null;
    }

    /**
     * Returns the names of every lib/ subdirectory, in any APK, that directly contains
     * mappedLibName. A HashSet removes duplicates across APKs, so the result has no fixed order
     * and is empty when nothing matches. APKs that fail to open are skipped without a retry.
     */
    public static String[] listNativeLibraryDirs(
            Context context,
            String mappedLibName
    ) {

        // The capture group excludes the separator, so it matches exactly one directory level. For
        // example, "lib/x86_64/libfoo.so" with mappedLibName "libfoo.so" yields "x86_64", while
        // "lib/a/b/libfoo.so" does not match.
        final String TEMPLATE =
                "lib" +
                        File.separatorChar +
                        "([^\\" + File.separatorChar + "]*)" +
                        File.separatorChar +
                        mappedLibName;

        Pattern pattern =
                Pattern.compile(TEMPLATE);

        Set<String> dirs =
                new HashSet<>();

        String[] apks =
                getApkPaths(context);

        for (String apk : apks) {

            ZipFile zipFile;

            try {

                zipFile =
                        new ZipFile(
                                new File(apk),
                                ZipFile.OPEN_READ
                        );

            } catch (IOException ignored) {

                continue;
            }

            final Enumeration<? extends ZipEntry> entries =
                    zipFile.entries();

            while (entries.hasMoreElements()) {

                final String subPath =
                        entries.nextElement()
                                .getName();

                final Matcher matcher =
                        pattern.matcher(subPath);

                if (matcher.matches()) {

                    dirs.add(matcher.group(1));
                }
            }

            closeQuietly(zipFile);
        }

        return dirs.toArray(
                new String[dirs.size()]
        );
    }

    /**
     * Returns true only when a notification was actually posted. The synchronized block serializes
     * calls on the same instance, so two pushes handled through one instance cannot both read the
     * seen list before either writes it back.
     */
    public boolean handlePushMessage(Context context, Map<?, ?> data) {

        synchronized (this) {

            // Values are turned into strings with String.valueOf, so numeric fields are also
            // accepted; a missing account rejects the push at once.
            String account = data.get("account") == null ? null : String.valueOf(data.get("account"));

            if (account == null) return false;

            // Only pushes for the account last stored by switchAccount are handled; with no stored
            // account, every push is rejected here.
            if (!account.equals(context.getSharedPreferences("mimose_notifications", Context.MODE_PRIVATE).getString("account", null))) return false;

            String key = data.get("key") == null ? null : String.valueOf(data.get("key"));

            if (key == null || key.isEmpty()) return false;

            // A missing kind falls back to "activity", which later selects the activity channel; a
            // missing id becomes the empty string.
            String kind = data.get("kind") == null ? "activity" : String.valueOf(data.get("kind"));

            String id = data.get("id") == null ? "" : String.valueOf(data.get("id"));

            SharedPreferences preferences =
                    context.getSharedPreferences("mimose_notifications", Context.MODE_PRIVATE);

            List<String> seenList = new ArrayList<>();

            // The seen keys are stored per account as a JSON array string. If that value fails to
            // parse, the list keeps whatever was read before the failure, so earlier keys may be
            // forgotten and shown again.
            try {

                JSONArray array =
                        new JSONArray(preferences.getString("seen:" + account, "[]"));

                for (
                        int i = 0;
                        i < array.length();
                        i++
                ) {

                    seenList.add(array.getString(i));
                }

            } catch (Throwable ignored) {

            }

            Set<String> seen =
                    new HashSet<>(seenList);

            // Only a numeric timestamp counts; a string or missing value gives 0, which turns off
            // both the old-history check and setWhen.
            long timestamp = data.get("timestamp") instanceof Number ? ((Number) data.get("timestamp")).longValue() : 0L;

            String currentAccount = context.getSharedPreferences("mimose_notifications", Context.MODE_PRIVATE).getString("account", null);

            boolean duplicate = seen.contains(key);
            long enabledSince = preferences.getLong("since:" + account, 0L);
            // Marks messages that predate the time notifications were enabled for this account.
            // For example, with since=1000, a timestamp of 900 is old history (decision 2), 1200
            // is not, and 0 never is.
            boolean oldHistory = timestamp > 0L && timestamp < enabledSince;
            boolean canPost = canPostNotifications(context);
            // 1: ignore, 2: only mark as seen, 3: notifications not allowed, 4: mark as seen and show
            int decision = !account.equals(currentAccount) || key.isEmpty() || duplicate ? 1 : Boolean.FALSE.equals(data.get("display")) || oldHistory ? 2 : !canPost ? 3 : 4;

            // Decision 3 returns before the key is recorded, so a repeat of the same push is
            // evaluated again later, for example after notifications are allowed.
            if (decision == 1 || decision == 3) return false;

            // The key is recorded for both decision 2 and decision 4. Only the newest 1024 keys
            // are kept: with 1030 entries, subList(6, 1030) is written back.
            seenList.add(key);

            List<String> values =
                    new ArrayList<>(seenList);

            // commit writes synchronously, so the key is stored before the notification is posted
            // and before the lock is released.
            preferences
                    .edit()
                    .putString(
                            "seen:" + account,
                            new JSONArray(
                                    values.subList(
                                            Math.max(
                                                    0,
                                                    values.size() - 1024
                                            ),
                                            values.size()
                                    )
                            ).toString()
                    )
                    .commit();

            if (decision == 2) return false;

            // The title defaults to the app name and the body to an empty string; TextHelpers.take
            // is applied with limits of 160 and 600.
            String title = data.get("title") == null ? "Velora" : TextHelpers.take(String.valueOf(data.get("title")), 160);

            String body = data.get("body") == null ? "" : TextHelpers.take(String.valueOf(data.get("body")), 600);

            // chat, support, friend and invite each get their own channel, and every other kind
            // goes to the activity channel. The downloads channel is never chosen here.
            String channelId = kind.equals("chat") ? "mimose.messages.v1" : kind.equals("support") ? "mimose.support.v1" : kind.equals("friend") ? "mimose.friends.v1" : kind.equals("invite") ? "mimose.invites.v1" : "mimose.activity.v1";

            // The notification has private visibility, and its public version shows only the app
            // name and a localized "New notification", so the lock screen hides the title and
            // body. chat and support use the message category and all other kinds use social.
            // Grouping by account keeps each account's notifications together.
            Notification.Builder builder = createNotificationBuilder(context, channelId).setContentTitle(title).setContentText(body).setStyle(new Notification.BigTextStyle().bigText(body)).setAutoCancel(true).setCategory(kind.equals("chat") || kind.equals("support") ? Notification.CATEGORY_MESSAGE : Notification.CATEGORY_SOCIAL).setVisibility(Notification.VISIBILITY_PRIVATE).setPublicVersion(createNotificationBuilder(context, channelId).setContentTitle("Velora").setContentText("ru".equals(Locale.getDefault().getLanguage()) ? "Новое уведомление" : "New notification").build()).setContentIntent(createContentIntent(context, kind, id, account, data.get("ticketId") instanceof String ? (String) data.get("ticketId") : null)).setGroup("mimose.social." + account);

            if (timestamp > 0L) builder.setWhen(timestamp);

            // The tag has the form "<prefix>.kind.id" and the numeric id is the hash of "kind:id",
            // so a second push with the same kind and id replaces the first. For example, kind
            // "chat" and id "42" both end up in the tag. switchAccount relies on the tag prefix to
            // cancel these notifications.
            getNotificationManager(context).notify("mimose.social." + kind + "." + id, (kind + ":" + id).hashCode(), builder.build());

            return true;
        }
    }

    /**
     * Hashing "account:kind:id" gives each target its own request code, so different targets get
     * different PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras when the same target is
     * reused. The target travels to MainActivity as a JSON string extra, and a null ticketId
     * leaves that key out because org.json removes a key that is put with null.
     */
    public static PendingIntent createContentIntent(Context context, String kind, String id, String account, String ticketId) {

        try {

            return PendingIntent.getActivity(

                            context,

                            (account + ":" + kind + ":" + id).hashCode(),

                            new Intent(
                                            context,
                                            MainActivity.class
                                    )
                                    .addFlags(
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    )
                                    .putExtra(
                                            "mimose_notification_target",
                                            new JSONObject()
                                                    .put("kind", kind)
                                                    .put("id", id)
                                                    .put("account", account)
                                                    .put("ticketId", ticketId)
                                                    .toString()
                                    ),

                            PendingIntent.FLAG_IMMUTABLE |
                                    PendingIntent.FLAG_UPDATE_CURRENT
                    );

        } catch (JSONException e) {

            // org.json declares JSONException on put, so it is rethrown unchecked to keep the
            // method signature free of checked exceptions.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Does nothing when the account is unchanged. Otherwise it cancels every active notification
     * whose tag starts with the social prefix, stores the new account and, for an account seen for
     * the first time, records when notifications started. A null account clears the stored value,
     * and handlePushMessage then rejects every push.
     */
    public static void switchAccount(Context context, String account) {

        SharedPreferences preferences =
                context.getSharedPreferences("mimose_notifications", Context.MODE_PRIVATE);

        String current =
                preferences.getString("account", null);

        if (EqualityChecks.areEqual(current, account)) return;

        // getActiveNotifications returns only this app's notifications, and the tag filter further
        // limits cancellation to the ones posted by handlePushMessage.
        for (
                StatusBarNotification n :
                getNotificationManager(context).getActiveNotifications()
        ) {

            String tag =
                    n.getTag();

            if (
                    tag != null &&
                            tag.startsWith("mimose.social.")
            ) {

                getNotificationManager(context).cancel(
                        n.getTag(),
                        n.getId()
                );
            }
        }

        SharedPreferences.Editor editor =
                preferences.edit()
                        .putString(
                                "account",
                                account
                        );

        // The since time is written only once per account, so switching away and back keeps the
        // original value, and history from before that moment is still suppressed.
        if (
                account != null &&
                        !preferences.contains("since:" + account)
        ) {

            editor.putLong(
                    "since:" + account,
                    System.currentTimeMillis()
            );
        }

        // commit makes the new account visible to the next handlePushMessage call before this
        // method returns.
        editor.commit();
    }

    /**
     * Parses a proto map from the stream and converts each entry into a typed value keyed by
     * PreferenceKey. A parse failure becomes CorruptedDataException, as do a value with no case
     * set and the "not set" case. Every Throwable leaves through rethrowUnchecked, so checked
     * exceptions propagate even though none are declared.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static PreferenceValues readPreferences(
        FileInputStream inputStream
    ) {

        try {

            PreferenceMapProto preferencesProto;

            try {

                preferencesProto =
                    PreferenceMapProto.parseFrom(inputStream);

            } catch (ProtoParseException exception) {

                throw new CorruptedDataException(
                    "Unable to parse preferences proto.",
                    exception
                );
            }

            PreferenceValues preferences = new PreferenceValues(false);

            preferences.checkNotFrozen();

            Map protoMap = preferencesProto.getPreferencesMap();

            for (Map.Entry entry : (Set<Map.Entry>) protoMap.entrySet()) {

                String key = (String) entry.getKey();

                PreferenceValueProto value = (PreferenceValueProto) entry.getValue();

                int valueCase = value.getValueCase();

                // Case 0 goes to -1 directly; every other case number is translated through
                // ValueCaseMapping before the switch. Cases 1 to 8 each store one Java type, and
                // anything unexpected fails.
                switch (valueCase == 0 ? -1 : ValueCaseMapping.valueCaseOrdinals[InternalHelpers.ordinalOf(valueCase)]) {
                    case -1:
                        throw new CorruptedDataException("Value case is null.", null);
                    case 1:
                        preferences.put(new PreferenceKey(key), value.getBoolean());
                        continue;
                    case 2:
                        preferences.put(new PreferenceKey(key), value.getFloat());
                        continue;
                    case 3:
                        preferences.put(new PreferenceKey(key), value.getDouble());
                        continue;
                    case 4:
                        preferences.put(new PreferenceKey(key), value.getInteger());
                        continue;
                    case 5:
                        preferences.put(new PreferenceKey(key), value.getLong());
                        continue;
                    case 6:
                        preferences.put(new PreferenceKey(key), value.getString());
                        continue;
                    case 7: {
                        StringList strings = value.getStringSet().getStrings();
                        // A repeated string field becomes a Set, so duplicate strings collapse
                        // into one element.
                        preferences.put(new PreferenceKey(key), IterableHelpers.toSet(strings));
                        continue;
                    }
                    case 8: {
                        ByteSequence bytesValue = value.getBytes();
                        int size = bytesValue.size();
                        byte[] bytes;
                        // An empty byte field reuses the shared constant instead of allocating;
                        // other sizes are copied into a fresh array of exactly that length.
                        if (size == 0) {
                            bytes = ProtoConstants.EMPTY_BYTES;
                        } else {
                            bytes = new byte[size];
                            bytesValue.copyTo(bytes, size);
                        }
                        preferences.put(new PreferenceKey(key), bytes);
                        continue;
                    }
                    case 9:
                        throw new CorruptedDataException("Value not set.", null);
                    default:
                        throw new UnmatchedBranchException();
                }
            }

            // The result wraps a LinkedHashMap copy, so it keeps the order in which entries were
            // parsed and does not share the working map.
            return new PreferenceValues(new LinkedHashMap(preferences.asMap()), true);

        } catch (Throwable throwable) {

            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * The inverse of readPreferences: each Java value type becomes the matching proto value case,
     * all entries go into one map message, and the serialized bytes go to outputStream. For an
     * unsupported value type ErrorHelpers.fail is called, and if it returns, the method returns
     * before any bytes are written.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void writePreferences(
            Object preferences,
            PreferencesOutput outputStream
    ) throws IOException {

        Map<PreferenceKey, Object> prefsMap =
                ((PreferenceValues) preferences).asMap();

        ProtoBuilder preferencesBuilder =
                PreferenceMapProto.newBuilder();

        for (
                Map.Entry<PreferenceKey, Object> entry :
                prefsMap.entrySet()
        ) {

            PreferenceKey key =
                    entry.getKey();

            Object value =
                    entry.getValue();

            String name =
                    key.name;

            PreferenceValueProto valueProto;

            ProtoBuilder valueProtoBuilder;

            if (value instanceof Boolean) {

                valueProtoBuilder =
                        PreferenceValueProto.newBuilder();

                // copyOnWrite is called before every direct write to builder.instance so that the
                // builder mutates its own copy; the same pairing repeats in each branch and for
                // the map builder below.
                valueProtoBuilder.copyOnWrite();

                PreferenceValueProto.setBoolean(
                        (PreferenceValueProto)
                                valueProtoBuilder.instance,

                        (Boolean) value
                );

                valueProto =
                        (PreferenceValueProto)
                                valueProtoBuilder.build();

            } else if (value instanceof Float) {

                valueProtoBuilder =
                        PreferenceValueProto.newBuilder();

                valueProtoBuilder.copyOnWrite();

                PreferenceValueProto.setFloat(
                        (PreferenceValueProto)
                                valueProtoBuilder.instance,

                        ((Number) value).floatValue()
                );

                valueProto =
                        (PreferenceValueProto)
                                valueProtoBuilder.build();

            } else if (value instanceof Double) {

                valueProtoBuilder =
                        PreferenceValueProto.newBuilder();

                valueProtoBuilder.copyOnWrite();

                PreferenceValueProto.setDouble(
                        (PreferenceValueProto)
                                valueProtoBuilder.instance,

                        ((Number) value).doubleValue()
                );

                valueProto =
                        (PreferenceValueProto)
                                valueProtoBuilder.build();

            } else if (value instanceof Integer) {

                valueProtoBuilder =
                        PreferenceValueProto.newBuilder();

                valueProtoBuilder.copyOnWrite();

                PreferenceValueProto.setInteger(
                        (PreferenceValueProto)
                                valueProtoBuilder.instance,

                        ((Number) value).intValue()
                );

                valueProto =
                        (PreferenceValueProto)
                                valueProtoBuilder.build();

            } else if (value instanceof Long) {

                valueProtoBuilder =
                        PreferenceValueProto.newBuilder();

                valueProtoBuilder.copyOnWrite();

                PreferenceValueProto.setLong(
                        (PreferenceValueProto)
                                valueProtoBuilder.instance,

                        ((Number) value).longValue()
                );

                valueProto =
                        (PreferenceValueProto)
                                valueProtoBuilder.build();

            } else if (value instanceof String) {

                valueProtoBuilder =
                        PreferenceValueProto.newBuilder();

                valueProtoBuilder.copyOnWrite();

                PreferenceValueProto.setString(
                        (PreferenceValueProto)
                                valueProtoBuilder.instance,

                        (String) value
                );

                valueProto =
                        (PreferenceValueProto)
                                valueProtoBuilder.build();

            } else if (value instanceof Set<?>) {

                ProtoBuilder stringsBuilder =
                        StringSetProto.newBuilder();

                stringsBuilder.copyOnWrite();

                // Every set element is cast to String when it is added, so a set holding other
                // types cannot be stored.
                StringSetProto.addAllStrings(
                        (StringSetProto)
                                stringsBuilder.instance,

                        (Set<String>) value
                );

                valueProtoBuilder =
                        PreferenceValueProto.newBuilder();

                valueProtoBuilder.copyOnWrite();

                PreferenceValueProto.setStringSet(
                        (PreferenceValueProto)
                                valueProtoBuilder.instance,

                        (StringSetProto)
                                stringsBuilder.build()
                );

                valueProto =
                        (PreferenceValueProto)
                                valueProtoBuilder.build();

            } else if (value instanceof byte[]) {

                valueProtoBuilder =
                        PreferenceValueProto.newBuilder();

                valueProtoBuilder.copyOnWrite();

                // The whole array, from offset 0 to its length, is copied into the proto byte
                // value.
                PreferenceValueProto.setBytes(
                        (PreferenceValueProto)
                                valueProtoBuilder.instance,

                        ByteSequence.copyFrom(
                                (byte[]) value,
                                0,
                                ((byte[]) value).length
                        )
                );

                valueProto =
                        (PreferenceValueProto)
                                valueProtoBuilder.build();

            } else {

                ErrorHelpers.fail(
                        "PreferencesSerializer does not support type: "
                                + value.getClass().getName()
                );

                return;
            }

            preferencesBuilder.copyOnWrite();

            // Each name is put into the mutable proto map; since the names come from a Map, none
            // repeats.
            PreferenceMapProto.mutablePreferences(
                    (PreferenceMapProto)
                            preferencesBuilder.instance)

                    .put(
                            name,
                            valueProto
                    );
        }

        ProtoMessage message =
                preferencesBuilder.build();

        // The buffer is sized to the message but never above 4096. For example, a 300-byte message
        // gets a 300-byte buffer, while a 10000-byte message is written through a 4096-byte buffer
        // in several passes.
        int serializedSize =
                message.serializedSize(null);

        // The write buffer is capped at 4096 bytes.
        int bufferSize =
                serializedSize > 4096 ? 4096 : serializedSize;

        CodedOutput codedOutput =
                new CodedOutput(
                        outputStream,
                        bufferSize
                );

        message.writeTo(codedOutput);

        // position counts bytes that are buffered but not yet written, so flush runs only when
        // something is left over.
        if (codedOutput.position > 0) {

            codedOutput.flush();
        }
    }

    /**
     * Uses the class-based getSystemService lookup, which is available from API 23.
     */
    public static NotificationManager getNotificationManager(
            Context context
    ) {

        return context.getSystemService(
                NotificationManager.class
        );
    }

    /**
     * Below API 33 only the app-level notification switch matters. From API 33 the
     * POST_NOTIFICATIONS runtime permission must also be granted, so both checks have to pass.
     */
    public static boolean canPostNotifications(
            Context context
    ) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            return getNotificationManager(context)
                    .areNotificationsEnabled();
        }

        return
                getNotificationManager(context).areNotificationsEnabled() &&
                        context.checkSelfPermission(
                                android.Manifest.permission.POST_NOTIFICATIONS
                        ) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Accepts exactly the five MIME types that createDecoder can build, so the two methods must be
     * kept in step. A null MIME type returns false because each equals call is made on the
     * literal.
     */
    public boolean supportsFormat(
            TrackFormat format
            ) {
        String str = format.sampleMimeType;
        if (!"application/id3".equals(str)) {
            if (!"application/x-emsg".equals(str)) {
                if (!"application/x-scte35".equals(str)) {
                    if (!"application/x-icy".equals(str)) {
                        if (!"application/vnd.dvb.ait".equals(str)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Two MIME types share TaggedMetadataParser and differ only by the 1 or 0 passed to it. A null
     * or unsupported type reaches FailureHelpers.fail, and null is returned if that call comes
     * back.
     */
    public MetadataParser createDecoder(
            TrackFormat format
            ) {
        String str = format.sampleMimeType;
        if (str != null) {
            switch (str) {
                case "application/id3":
                    return new Id3MetadataParser(null);
                case "application/x-emsg":
                    return new TaggedMetadataParser(1);
                case "application/x-scte35":
                    return new SpliceMetadataParser();
                case "application/x-icy":
                    return new IcyMetadataParser();
                case "application/vnd.dvb.ait":
                    return new TaggedMetadataParser(0);
            }
        }
        FailureHelpers.fail("Attempted to create decoder for unsupported MIME type: " + str);
        return null;
    }
    
	/**
	 * Every branch returns a new array holding length bytes taken from src starting at start.
	 * Arrays.copyOfRange pads with zeros when the range runs past src, while System.arraycopy
	 * throws instead. The shared constants use variants 0 to 17, so they always take the default
	 * branch.
	 */
	public byte[] copyBytes(
            byte[] src,
            int start,
            int length
            ) {
		switch (variant) {
			case 26:
				return Arrays.copyOfRange(src, start, length + start);
			case 27:
				return Arrays.copyOfRange(src, start, length + start);
			case 28:
				byte[] result = new byte[length];
				System.arraycopy(src, start, result, 0, length);
				return result;
			default:
				byte[] bytes = new byte[length];
				System.arraycopy(src, start, bytes, 0, length);
				return bytes;
		}
	}
	
	/**
	 * Replies success with null to every call, whatever its method or arguments.
	 */
	@Override
	public void onMethodCall(
            Invocation call,
            CallResult result
            ) {
		result.success(null);
	}

    /**
     * Wraps the result in a one-element JSON array and sends it as UTF-8. For example, the message
     * "ok" becomes ["ok"], which decodeEnvelope turns back into "ok".
     */
    @Override
    public ByteBuffer encodeSuccessEnvelope(Object message) {
        final JSONArray wrapper = new JSONArray();
        wrapper.put(JsonValues.wrap(message));
        final Object item = JsonValues.wrap(wrapper);
        if (item instanceof String) {
            return Utf8Codec.encode(JSONObject.quote((String) item));
        }
        return Utf8Codec.encode(item.toString());
    }

    /**
     * Produces the four-element array ["error", code, null, message]. decodeEnvelope in this class
     * accepts only one- or three-element arrays, so it rejects this shape as an invalid envelope.
     */
    @Override
    public ByteBuffer encodeError(String code, String message) {
        final JSONArray wrapper = new JSONArray();
        wrapper.put("error");
        wrapper.put(JsonValues.wrap(code));
        wrapper.put(JSONObject.NULL);
        wrapper.put(JsonValues.wrap(message));
        final Object item = JsonValues.wrap(wrapper);
        if (item instanceof String) {
            return Utf8Codec.encode(JSONObject.quote((String) item));
        }
        return Utf8Codec.encode(item.toString());
    }

    /**
     * Encodes {"method": ..., "args": ...}, with the arguments converted through JsonValues.wrap.
     * The method field is cast to String, and a JSONException is turned into
     * IllegalArgumentException.
     */
    @Override
    public ByteBuffer encodeMethodCall(Invocation methodCall) {
        try {
            final JSONObject map = new JSONObject();
            map.put("method", methodCall.method);
            map.put("args", JsonValues.wrap(methodCall.arguments));
            final Object item = JsonValues.wrap(map);
            if (item instanceof String) {
                return Utf8Codec.encode(JSONObject.quote((String) item));
            }
            return Utf8Codec.encode(item.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    /**
     * Produces [code, message, details], the three-element shape that decodeEnvelope turns into a
     * thrown RemoteCallException. The code is stored as given, without wrapping.
     */
    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        final JSONArray wrapper = new JSONArray();
        wrapper.put(code);
        wrapper.put(JsonValues.wrap(message));
        wrapper.put(JsonValues.wrap(details));
        final Object item = JsonValues.wrap(wrapper);
        if (item instanceof String) {
            return Utf8Codec.encode(JSONObject.quote((String) item));
        }
        return Utf8Codec.encode(item.toString());
    }

    /**
     * A null buffer leaves json null, which ends in the "Invalid method call" exception. Trailing
     * text after the first JSON value is rejected. A missing or JSON null "args" becomes null. A
     * missing "method" makes get throw, and a method that is not a string also ends in the final
     * exception.
     */
    @Override
    public Invocation decodeMethodCall(ByteBuffer message) {
        final Object json;
        if (message == null) {
            json = null;
        } else {
            try {
                final String source =
                    Utf8Codec.decode(message);
                final JSONTokener tokenizer = new JSONTokener(source);
                json = tokenizer.nextValue();
                if (tokenizer.more()) {
                    throw new IllegalArgumentException("Invalid JSON");
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Invalid JSON", e);
            }
        }
        if (json instanceof JSONObject) {
            try {
                final JSONObject map = (JSONObject) json;

                final Object method = map.get("method");
                Object arg = map.opt("args");
                if (arg == JSONObject.NULL) {
                    arg = null;
                }
                if (method instanceof String) {
                    return new Invocation(2, (String) method, arg);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Invalid JSON", e);
            }
        }
        throw new IllegalArgumentException("Invalid method call: " + json);
    }

    /**
     * A one-element array is a success reply, and its value is returned with JSON null mapped to
     * null. A three-element array whose code is a string and whose message is a string or null
     * throws RemoteCallException. For example, ["E1","bad",null] throws with code "E1", message
     * "bad" and null details. Any other shape is rejected as an invalid envelope.
     */
    @Override
    public Object decodeEnvelope(ByteBuffer message) {
        final Object json;
        try {
            final String source =
                Utf8Codec.decode(message);
            final JSONTokener tokenizer = new JSONTokener(source);
            json = tokenizer.nextValue();
            if (tokenizer.more()) {
                throw new IllegalArgumentException("Invalid JSON");
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
        try {
            if (json instanceof JSONArray) {
                final JSONArray array = (JSONArray) json;
                if (array.length() == 1) {
                    final Object result = array.opt(0);
                    return (result == JSONObject.NULL) ? null : result;
                }
                if (array.length() == 3) {
                    final Object code = array.get(0);
                    Object errorMessage = array.opt(1);
                    if (errorMessage == JSONObject.NULL) {
                        errorMessage = null;
                    }
                    Object details = array.opt(2);
                    if (details == JSONObject.NULL) {
                        details = null;
                    }
                    if (code instanceof String
                            && (errorMessage == null || errorMessage instanceof String)) {
                        throw new RemoteCallException(
                                (String) code, (String) errorMessage, details);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
        throw new IllegalArgumentException("Invalid envelope: " + json);
    }

    /**
     * Identity conversion: the value is returned unchanged.
     */
    @Override
    public long convert(long value) {
        return value;
    }

	public void onAccessibilityNode(AccessibilityNodeInfo info, NodeConsumer consumer) {
		
	}

    /**
     * Only variant 12, the NO_DECLARED_BRAND constant, has a fixed name; every other variant falls
     * back to Object's default class-and-hash text.
     */
    @Override
    public String toString() {
        switch (variant) {
            case 12:
                return "NoDeclaredBrand";

            default:
                return super.toString();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, and T is inferred as RuntimeException at each
        // call site, so a checked exception escapes without a throws clause. The method never
        // returns normally; its return type only lets callers write "throw rethrowUnchecked(e)" so
        // the compiler sees the branch end.
        throw (T) thrown;
    }

}

/*
 * Registers with LocalPushSender under SENDER_ID and keeps the token in private preferences, where
 * it outlives the process; mAttached tracks registration in this process only. When a different
 * token replaces the stored one, or on unregister, the replaced token is kept as the expired token
 * until clearToken() drops it. Incoming messages arrive through onMessageReceived. They are
 * checked for an account and a message id, parsed with defaults for missing or malformed fields,
 * and passed to NotificationHandler. The transport answers availability itself and reports the
 * service as never user-recoverable.
 */
package ru.pelraro.util.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import local.push.LocalPushSender;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Push transport of the cloud push service: registers with it for a token and turns each new-mail
 * message it delivers into a NewMailPush for the NotificationHandler. The service is reached
 * through LocalPushSender, which stands in for it here.
 */
@LogConfig(logLevel = Level.D, logTag = "GcmPushMessagesTransport")
public class GcmPushMessagesTransport extends PushMessagesTransport implements LocalPushSender.Receiver,
        PushMessagesTransport.AvailabilityCheckResult {
    private static final Log LOG = Log.getLog(GcmPushMessagesTransport.class);

    static final String SENDER_ID = "mail";
    private static final String PREFS_NAME = "push_transport";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRED_TOKEN = "expired_token";

    /**
     * Whether the receiver is registered in this process; the stored token outlives the process.
     */
    private boolean mAttached;

    public GcmPushMessagesTransport(Context context) {
        super(context);
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized boolean register() {
        String token = LocalPushSender.register(SENDER_ID, this);
        String oldToken = getToken();
        // apply() updates the in-memory preferences at once, so getToken() returns the new token
        // even before the disk write has finished.
        SharedPreferences.Editor editor = getPrefs().edit().putString(KEY_TOKEN, token);
        // Only a changed token is retired: the old one is saved as expired and unregistered. On
        // first registration oldToken is null, so nothing is retired.
        if (oldToken != null && !oldToken.equals(token)) {
            editor.putString(KEY_EXPIRED_TOKEN, oldToken);
            LocalPushSender.unregister(oldToken);
        }
        editor.apply();
        mAttached = true;
        LOG.d("Registered for pushes");
        return true;
    }

    @Override
    public synchronized void unregister() {
        String token = getToken();
        if (token != null) {
            LocalPushSender.unregister(token);
            // The current token is moved into the expired slot rather than simply dropped.
            getPrefs().edit().remove(KEY_TOKEN).putString(KEY_EXPIRED_TOKEN, token).apply();
        }
        mAttached = false;
    }

    @Override
    public synchronized boolean isRegistered() {
        // Both conditions are needed: a token stored by an earlier process does not count until
        // register() has run in this one.
        return mAttached && getToken() != null;
    }

    @Nullable
    @Override
    public String getToken() {
        return getPrefs().getString(KEY_TOKEN, null);
    }

    @Nullable
    @Override
    public String getExpiredToken() {
        return getPrefs().getString(KEY_EXPIRED_TOKEN, null);
    }

    @Override
    public void clearToken() {
        // Removes only the expired token; the current token stays.
        getPrefs().edit().remove(KEY_EXPIRED_TOKEN).apply();
    }

    @Override
    public AvailabilityCheckResult getAvailability() {
        return this;
    }

    @Override
    public boolean isAvailable() {
        return LocalPushSender.isAvailable();
    }

    @Override
    public boolean isUserRecoverable() {
        return false;
    }

    @Override
    public void showUserRecoveryNotification(Context context) {
    }

    /**
     * A message from the push service: a new mail in an account's folder.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String profileId = data.getString("profile_id");
        String messageId = data.getString("message_id");
        // TextUtils.isEmpty treats null and empty text alike. These two fields make up the key of
        // a stored push, so a push missing either one is dropped.
        if (TextUtils.isEmpty(profileId) || TextUtils.isEmpty(messageId)) {
            LOG.w("Push without account or message dropped, from " + from);
            return;
        }
        // folder_id falls back to 0 and time falls back to the moment of receipt. has_attachments
        // is true only for the text "true" in any letter case; null gives false.
        NewMailPush push = new NewMailPush(profileId, messageId,
                parseLong(data.getString("folder_id"), 0),
                data.getString("thread_id"),
                parseLong(data.getString("time"), System.currentTimeMillis()),
                data.getString("sender"),
                data.getString("subject"),
                data.getString("snippet"),
                Boolean.parseBoolean(data.getString("has_attachments")),
                parseCategory(data.getString("category")));
        NotificationHandler.from(getContext()).onNewMailPush(push);
    }

    private static long parseLong(String value, long defaultValue) {
        try {
            // Null or unparsable text gives the default. For example, a time of "abc" throws
            // NumberFormatException, and the push gets the current time.
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A push of no or an unknown category is a letter of none, as the mail list shows it.
     */
    private static MailItemTransactionCategory parseCategory(String value) {
        if (value == null) {
            return MailItemTransactionCategory.NO_CATEGORIES;
        }
        try {
            // Locale.ENGLISH keeps the uppercasing independent of the device locale; under a
            // Turkish locale, for example, i would become a dotted capital and miss the constant.
            // A value such as "no_categories" maps to NO_CATEGORIES.
            return MailItemTransactionCategory.valueOf(value.toUpperCase(java.util.Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return MailItemTransactionCategory.NO_CATEGORIES;
        }
    }
}

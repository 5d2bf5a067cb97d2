/*
 * Base class of push transports: subclasses register, unregister and store the tokens, while this
 * class keeps the application context for them. Registration here simply means a token is held.
 * getAvailability reports whether the service can be used and whether the user can make it usable,
 * and can show the notification for that.
 */
package ru.pelraro.util.push;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * A channel that push messages reach the app through: it registers the device with its push
 * service and keeps the token that the mail server sends pushes to.
 */
public abstract class PushMessagesTransport {
    /**
     * The application context if there is one, handed to subclasses through getContext.
     */
    private final Context mContext;

    protected PushMessagesTransport(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * @return true if the device is now registered with the push service
     */
    public abstract boolean register();

    public abstract void unregister();

    /**
     * Derived from the token alone, so after clearToken this reports false unless a subclass
     * overrides it.
     */
    public boolean isRegistered() {
        return getToken() != null;
    }

    @Nullable
    public abstract String getToken();

    /**
     * The token replaced by the current one, which the server must unsubscribe.
     */
    @Nullable
    public abstract String getExpiredToken();

    public abstract void clearToken();

    public abstract AvailabilityCheckResult getAvailability();

    public interface AvailabilityCheckResult {
        boolean isAvailable();

        /**
         * True if the user can make the push service available (e.g. by installing an update).
         */
        boolean isUserRecoverable();

        void showUserRecoveryNotification(Context context);
    }
}

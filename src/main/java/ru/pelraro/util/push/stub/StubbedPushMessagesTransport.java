/*
 * A push transport that always reports itself as unavailable. It serves as its own availability
 * result with no user recovery, hands out no current or expired token, and fails registration. It
 * does nothing on unregister, clearToken or showUserRecoveryNotification.
 */
package ru.pelraro.util.push.stub;

import android.content.Context;
import android.support.annotation.Nullable;

import ru.pelraro.util.push.PushMessagesTransport;

public class StubbedPushMessagesTransport extends PushMessagesTransport implements PushMessagesTransport.AvailabilityCheckResult{
    public StubbedPushMessagesTransport(Context context) {
        super(context);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean register() {
        return false;
    }

    @Nullable
    @Override
    public String getToken() {
        return null;
    }

    @Override
    public boolean isUserRecoverable() {
        return false;
    }

    @Override
    public void showUserRecoveryNotification(Context context) {
    }

    @Override
    public void unregister() {
    }

    @Override
    public AvailabilityCheckResult getAvailability() {
        // Returning this makes isUserRecoverable above the answer to the availability check.
        return this;
    }

    @Nullable
    @Override
    public String getExpiredToken() {
        return null;
    }

    @Override
    public void clearToken() {
    }
}

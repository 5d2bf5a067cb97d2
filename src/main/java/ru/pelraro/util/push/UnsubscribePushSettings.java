/*
 * Extends the multi-account settings with the expired token only; everything else, including the
 * current token, goes to MultiAccountSettings unchanged.
 */
package ru.pelraro.util.push;

import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.serverapi.Timestamp;

/**
 * The accounts' push settings with the token that the push service replaced: the push server
 * unsubscribes the expired token before the new one is subscribed.
 */
public class UnsubscribePushSettings extends MultiAccountSettings {

    /**
     * Set once in the constructor and only read back through the getter.
     */
    private final String expiredToken;

    public UnsubscribePushSettings(boolean enabled, String token, String expiredToken, List<MailboxProfile> accounts,
                                   FilterAccessor filters, String login, Timestamp serverApi) {
        super(enabled, token, accounts, filters, login, serverApi);
        this.expiredToken = expiredToken;
    }

    public String getExpiredToken() {
        return expiredToken;
    }
}

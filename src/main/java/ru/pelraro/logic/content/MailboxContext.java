/*
 * Interface to the current mailbox session: transport commands, per-account access rules and login
 * storage, feature checks, the profile, account removal and login state.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.transport.TornadoCommandFactory;

public interface MailboxContext {

    TornadoCommandFactory getTransport();

    AccessRule getAccount(long accountId);

    void saveLogin(long accountId, String login);

    <P> boolean check(FeatureRule<P> featureRule, P... p);

    MailboxProfile getProfile();

    void removeAccount(long accountId);

    long getAccountId();

    boolean isLoggedIn();

    void refresh();
}

package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.transport.TornadoCommandFactory;

public interface MailboxContext {

    TornadoCommandFactory getTransport();

    AccessRule getAccount(long accountId);

    void saveLogin(long accountId, String login);

    <P> boolean check(AccessRule2<P> accessRule2, P... p);

    MailboxProfile getProfile();

    void removeAccount(long accountId);

    long getAccountId();

    boolean isLoggedIn();

    void refresh();
}

/*
 * Null-tolerant helpers over a MailboxContext that return null when handed a null context instead
 * of dereferencing it. The nested adapter exposes a context through the Timestamp interface.
 */
package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

import java.util.Objects;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.serverapi.Timestamp;

public class MailboxUtils {

    @Nullable
    public static String getLogin(MailboxContext mailboxContext) {
        // Null comes back both for a null context and for a context whose profile is null.
        MailboxProfile accountInfo = getProfile(mailboxContext);
        return accountInfo != null ? accountInfo.getLogin() : null;
    }

    @Nullable
    public static MailboxProfile getProfile(MailboxContext mailboxContext) {
        return mailboxContext != null ? mailboxContext.getProfile() : null;
    }

    @Nullable
    public static Timestamp toServerApi(MailboxContext mailboxContext) {
        return mailboxContext != null ? new ServerApiAdapter(mailboxContext) : null;
    }

    /**
     * Maps getTime to the context's account id and setTime to removing the account whose id is the
     * passed value. Equality follows the wrapped context, so two adapters over the same context
     * are equal.
     */
    private static class ServerApiAdapter implements Timestamp {

        private final MailboxContext mailboxContext;

        private ServerApiAdapter(MailboxContext mailboxContext) {
            this.mailboxContext = mailboxContext;
        }

        @Override
        public void setTime(long value) {
            mailboxContext.removeAccount(value);
        }

        @Override
        public long getTime() {
            return mailboxContext.getAccountId();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ServerApiAdapter)) return false;
            ServerApiAdapter that = (ServerApiAdapter) o;
            return Objects.equals(mailboxContext, that.mailboxContext);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mailboxContext);
        }
    }
}

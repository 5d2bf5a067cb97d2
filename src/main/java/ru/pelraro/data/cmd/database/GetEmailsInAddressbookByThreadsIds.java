/*
 * Narrows the address lookup to whole threads within one account. The senders come from two
 * sources, messages in a given folder and thread representations, and go into one set.
 * ThreadsParams adds the folder id to the account and thread ids.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

public class GetEmailsInAddressbookByThreadsIds extends GetEmailsInAddressbookBase<GetEmailsInAddressbookByThreadsIds.ThreadsParams> {

    public GetEmailsInAddressbookByThreadsIds(Context context, ThreadsParams params) {
        super(context, params);
    }

    @Override
    protected Set<String> queryEmails(Dao<MailMessage, Integer> dao, String... ids) throws SQLException {
        Set<String> emails = new HashSet<>();
        // The first source is messages whose "mail_thread_id" is among the ids and that also match
        // both the account and the folder.
        List<MailMessage> mails = dao.queryBuilder().where()
                .eq("account", getParams().getAccount()).and()
                .eq("mFolder", getParams().folderId).and()
                .in("mail_thread_id", (Object[]) ids).query();
        // The second source is thread rows looked up by "_id" and account, with no folder
        // condition. Each representation of every matched thread contributes its sender, since a
        // representation is handed to getSenderEmail as a MailItem.
        List<MailThread> threads = getTypedDao(MailThread.class).queryBuilder().where().in("_id", (Object[]) ids).and()
                .eq("account", getParams().getAccount()).query();
        for (MailThread mailThread : threads) {
            for (MailThreadRepresentation mailThreadRepresentation : mailThread.getMailThreadRepresentations()) {
                emails.add(getSenderEmail(mailThreadRepresentation));
            }
        }

        // Message senders are added to the same set as the representation senders, so an address
        // found by both queries appears once.
        for (MailMessage mail : mails) {
            emails.add(getSenderEmail(mail));
        }
        return emails;
    }

    /**
     * Adds the folder used by the message query. folderId is read directly from the enclosing
     * class, because a nested class's private field is visible there.
     */
    public static class ThreadsParams extends AddressbookParams {

        private final long folderId;

        public ThreadsParams(String account, long folderId, String... ids) {
            super(account, ids);
            this.folderId = folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // The base check compares the account and ids and already rejects a different class,
            // so only folderId is left to compare.
            if (!super.equals(o)) return false;

            ThreadsParams that = (ThreadsParams) o;

            return folderId == that.folderId;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the long into an int by XOR of its high and low halves; folderId 7 adds 7,
            // because its high half is 0.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            return result;
        }
    }

}

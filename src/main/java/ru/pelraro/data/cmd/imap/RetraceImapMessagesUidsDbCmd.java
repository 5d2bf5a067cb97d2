/*
 * A database command that handles each given message id in turn. It parses the id into a FullUid,
 * asks the params' UidRemapper for the FullUid after the move and, when there is one, renames the
 * stored row to the id built from it. The response keeps the order and the count of the given ids,
 * so a caller can match old and new ids by position.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.util.AccountSettings;

/**
 * After a move, gives the stored messages the ids that their new UIDs imply. The response's obj
 * holds the resulting ids, in the order of the given ones (an id without a new UID stays as it was).
 */
class RetraceImapMessagesUidsDbCmd extends DatabaseCommand<RetraceImapMessagesUidsDbCmd.Params, MailMessage, String> {

    public RetraceImapMessagesUidsDbCmd(Context context, Params params, AccountSettings accountSettings) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> load(@NonNull Dao<MailMessage, String> dao) throws SQLException {
        ImapValuesConverter converter = new ImapValuesConverter();
        String[] ids = getParams().getUids();
        List<String> result = new ArrayList<>(ids.length);
        for (String id : ids) {
            // parseUid throws IllegalArgumentException for an id that is not in the message id
            // form, which ends the whole load.
            FullUid moved = getParams().getRemapper().remap(converter.parseUid(id));
            // A null from the remapper means the message kept its id; the id is passed through
            // unchanged and the database is not touched.
            if (moved == null) {
                result.add(id);
                continue;
            }
            String newId = converter.convert(moved);
            MailMessage message = dao.queryForId(id);
            // A row missing from the database is skipped, but its new id still goes into the
            // result.
            if (message != null) {
                dao.updateId(message, newId);
            }
            result.add(newId);
        }
        // The new ids go into the response as a single String array.
        return new AsyncDbHandler.CommonResponse<MailMessage, String>((Object) result.toArray(new String[0]));
    }

    public static class Params {
        private final UidRemapper remapper;
        private final String account;
        private final String[] uids;

        public Params(UidRemapper remapper, String account, String[] uids) {
            this.remapper = remapper;
            this.account = account;
            // uids is copied on the way in and again in getUids, so neither the caller's array nor
            // a returned array can change the stored ids.
            this.uids = Arrays.copyOf(uids, uids.length);
        }

        public UidRemapper getRemapper() {
            return remapper;
        }

        public String getAccount() {
            return account;
        }

        public String[] getUids() {
            return Arrays.copyOf(uids, uids.length);
        }
    }
}

/*
 * Selects, for the mailbox's login and one folder, the messages whose changes column has the bit
 * of the given DirtyType set. Only the ids are fetched, and they are copied into a String array
 * that becomes the response's obj.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Selects the ids of the letters of a folder of the mailbox that carry a local change of the given
 * kind not yet sent (its bit in "changes"); the response's obj is the id array.
 */
public class SelectDirtyIdsInFolder<T extends MailboxContext> extends DatabaseCommand<SelectDirtyIdsInFolder.Params<T>, MailMessage, Integer> {

    /**
     * The kinds of local change, by their bit in the changes column.
     */
    public enum DirtyType {
        /**
         * The value is a bit position, not a mask: the query tests 1 << 4 = 16. A row with changes
         * 20 (16 + 4) matches, while one with 4 does not.
         */
        MOVE(4);

        private final int bit;

        DirtyType(int bit) {
            this.bit = bit;
        }

        public int getBit() {
            return bit;
        }
    }

    public SelectDirtyIdsInFolder(Context context, Params<T> params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> load(Dao<MailMessage, Integer> dao) throws SQLException {
        // The account value is the login of the data source's profile. Only _id is selected, and
        // the bit test is written as raw SQL with a bound integer argument.
        List<MailMessage> messages = dao.queryBuilder().selectColumns("_id").where()
                .eq(MailMessage.COL_NAME_ACCOUNT, getParams().getDataSource().getProfile().getLogin()).and()
                .eq(MailMessage.COL_NAME_FOLDER, getParams().getFolderId()).and()
                .raw("(`changes` & ?) != 0", new SelectArg(SqlType.INTEGER, 1 << getParams().getType().getBit()))
                .query();
        // No matching rows give an empty array, never null.
        String[] ids = new String[messages.size()];
        for (int i = 0; i < ids.length; i++) {
            // Ids are copied in the order the query returned them.
            ids[i] = messages.get(i).getId();
        }
        // The cast selects the single-obj constructor, so the array becomes the response's obj.
        return new AsyncDbHandler.CommonResponse<>((Object) ids);
    }

    /**
     * The data source supplies the login, the folder id limits the query, and the type supplies
     * the bit.
     */
    public static class Params<T extends MailboxContext> {
        private final T dataSource;
        private final long folderId;
        private final DirtyType type;

        public Params(T dataSource, long folderId, DirtyType type) {
            this.dataSource = dataSource;
            this.folderId = folderId;
            this.type = type;
        }

        public T getDataSource() {
            return dataSource;
        }

        public long getFolderId() {
            return folderId;
        }

        public DirtyType getType() {
            return type;
        }
    }
}

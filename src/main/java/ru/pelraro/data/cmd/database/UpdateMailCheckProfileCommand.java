/*
 * Sets the mail-check-disabled column of one stored mailbox profile, chosen by id, and returns the
 * count of rows changed. It does this in a single UPDATE statement, without loading the row first.
 * The constructor builds the params itself and tags them with this command's class. Those params
 * have value equality over the owner class, the id and the flag.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;

public class UpdateMailCheckProfileCommand extends DatabaseCommand<UpdateMailCheckProfileCommand.MailCheckProfileParams, MailboxProfile, String> {

    public UpdateMailCheckProfileCommand(Context context, String id, boolean disabled) {
        super(context, MailboxProfile.class, new MailCheckProfileParams(UpdateMailCheckProfileCommand.class, id, disabled));
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(Dao<MailboxProfile, String> dao) throws SQLException {
        UpdateBuilder<MailboxProfile, String> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("mail_check_disabled", getParams().disabled);
        Where<MailboxProfile, String> where = updateBuilder.where();
        where.eq("_id", getParams().id);
        // Yields 0 when no profile has this id.
        return new AsyncDbHandler.CommonResponse<>(updateBuilder.update());
    }

    public static final class MailCheckProfileParams {
        /**
         * Included in equality, so params built for different owner classes never compare equal,
         * even with the same id and flag.
         */
        private final Class<?> ownerClass;
        private final String id;
        private final boolean disabled;

        public MailCheckProfileParams(Class<UpdateMailCheckProfileCommand> ownerClass, String id, boolean disabled) {
            this.ownerClass = ownerClass;
            this.id = id;
            this.disabled = disabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MailCheckProfileParams)) return false;

            MailCheckProfileParams that = (MailCheckProfileParams) o;

            if (disabled != that.disabled) return false;
            if (!ownerClass.equals(that.ownerClass)) return false;
            // id is dereferenced here and in hashCode, so it must not be null for either to work.
            return id.equals(that.id);
        }

        @Override
        public int hashCode() {
            int result = ownerClass.hashCode();
            result = 31 * result + id.hashCode();
            result = 31 * result + (disabled ? 1 : 0);
            return result;
        }
    }
}

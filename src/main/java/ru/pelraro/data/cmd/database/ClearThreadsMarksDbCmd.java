/*
 * Turns the flag bitmask into a map from bit index to false, then runs one update on the changes
 * column of representations whose thread is among the given ids. The new value is an expression
 * built by BaseThreadsAndMailsDbCmd, and empty flags or ids end early with zero.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.Bitmask;

/**
 * Clears, once the server has taken them, the local change bits of the given flags (bits 0 to 31)
 * on the representations of the given threads (server thread ids).
 */
public class ClearThreadsMarksDbCmd extends DatabaseCommand<ClearThreadsMarksDbCmd.Params, MailThreadRepresentation, Integer> {

    public ClearThreadsMarksDbCmd(Context context, Params params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> load(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        Map<Integer, Boolean> bits = new HashMap<>();
        // Scans all 32 bits of the mask; for example, a mask with bits 1 and 3 set gives the map
        // {1=false, 3=false}.
        for (int bit = 0; bit < 32; bit++) {
            if (getParams().getFlags().hasFlag(bit)) {
                bits.put(bit, false);
            }
        }
        // No statement runs when there is nothing to clear, and the count is then 0; both getters
        // must return non-null here, since isEmpty is called on their results.
        if (bits.isEmpty() || getParams().getIds().isEmpty()) {
            return new AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>(0);
        }
        Dao<MailThread, String> threadDao = getTypedDao(MailThread.class);
        QueryBuilder<MailThread, String> threads = threadDao.queryBuilder().selectColumns("id");
        // The given ids are matched against the _id column, and the subquery yields each match's
        // id column, which is what mail_thread is compared with.
        threads.where().in("_id", getParams().getIds());
        UpdateBuilder<MailThreadRepresentation, Integer> update = dao.updateBuilder();
        // The column is set to an expression built from the column name and the bits map, so the
        // new value is worked out in SQL from each row's current changes value.
        update.updateColumnExpression("changes", BaseThreadsAndMailsDbCmd.buildFlagsUpdate("changes", bits));
        update.where().in("mail_thread", threads);
        return new AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer>(update.update());
    }

    public static class Params {
        private final List<String> ids;
        private final Bitmask flags;

        public Params(List<String> ids, Bitmask flags) {
            this.ids = ids;
            this.flags = flags;
        }

        public List<String> getIds() {
            return ids;
        }

        public Bitmask getFlags() {
            return flags;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            Params that = (Params) o;
            // The check uses instanceof, so subclasses can compare equal, and Objects.equals, so
            // null fields are tolerated here though not in load.
            return Objects.equals(ids, that.ids) && Objects.equals(flags, that.flags);
        }

        @Override
        public int hashCode() {
            return Objects.hash(ids, flags);
        }
    }
}

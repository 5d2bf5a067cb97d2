/*
 * Runs the shared switch flow. The subclass writes the new state through updateState and hands
 * back the state before it. A filter action is then added with that earlier state and the
 * subclass's action type, and CommitPushFiltersDbCommand and RollbackPushFiltersDbCommand later
 * consume those actions. The response's count is 1 when an action was recorded and 0 when none
 * was.
 */
package ru.pelraro.data.cmd.database.pushfilters;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;

/**
 * Switches one push filter on or off and records the change (with the state before it) as a
 * filter action, so that it is sent to the server and can be rolled back. Subclasses name the
 * table: the items or the group switches.
 */
public abstract class MarkPushFilterDbCommand<T> extends DatabaseCommand<MarkPushFilterDbCommand.Params, T, Long> {

    public MarkPushFilterDbCommand(Context context, Class<T> entityClass, Params params) {
        super(context, entityClass, params);
    }

    @Override
    public CommonResponse<T, Long> load(Dao<T, Long> dao) throws SQLException {
        Params params = getParams();
        // The state is written first and the earlier state is taken from that same step, because
        // the action needs the value from before the write.
        Boolean previousState = updateState(dao, params.getFilter(), params.isEnabled());
        // Null means the filter row was not found. Nothing changed, so no action is recorded and
        // the count is 0.
        if (previousState == null) {
            return new CommonResponse<>(0);
        }
        Dao<PushFilterActionEntity, Long> actionDao = getTypedDao(PushFilterActionEntity.class);
        // The action stores the filter's id and its earlier state, which is enough for a rollback
        // to restore the filter.
        actionDao.create(new PushFilterActionEntity(params.getFilter().getId(), getActionType(), previousState));
        return new CommonResponse<>(1);
    }

    /**
     * Writes the new state; returns the state before, or null when the filter is not stored.
     */
    protected abstract Boolean updateState(Dao<T, Long> dao, PushFilter filter, boolean enabled) throws SQLException;

    protected abstract PushFilterActionEntity.Type getActionType();

    public static class Params {
        private final PushFilter filter;
        private final boolean enabled;

        public Params(PushFilter filter, boolean enabled) {
            this.filter = filter;
            this.enabled = enabled;
        }

        public PushFilter getFilter() {
            return filter;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Two Params are equal when their filters are equal and their states match; a null filter
         * equals only a null filter.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            return enabled == params.enabled && (filter != null ? filter.equals(params.filter) : params.filter == null);
        }

        @Override
        public int hashCode() {
            // For example, a filter hashing to 2 gives 63 when enabled and 62 when disabled.
            return 31 * (filter != null ? filter.hashCode() : 0) + (enabled ? 1 : 0);
        }
    }
}

/*
 * Creates one PendingSyncAction row from a type, index, data string and urgency flag, and returns
 * the new entity with the create count. SyncActionParams is the value object used as this
 * command's parameters.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Objects;

import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.content.sync.SyncActionType;

public class InsertSyncActionToDb extends DatabaseCommand<InsertSyncActionToDb.SyncActionParams, PendingSyncAction, Integer> {

    public InsertSyncActionToDb(Context context, SyncActionParams params) {
        super(context, PendingSyncAction.class, params);
    }

    @Override
    public CommonResponse<PendingSyncAction, Integer> load(Dao<PendingSyncAction, Integer> dao) throws SQLException {
        final PendingSyncAction action = new PendingSyncAction(getParams().getType(),
                getParams().getIndex(), getParams().getData(), getParams().isUrgent());
        // Always a plain insert, so identical parameters produce a second row.
        final int created = dao.create(action);

        return new CommonResponse<>(action, created);
    }

    public static class SyncActionParams {
        private SyncActionType type;
        private int index;
        private String data;
        private boolean urgent;

        /**
         * urgent stays false when this constructor is used.
         */
        public SyncActionParams(SyncActionType type, int index, String data) {
            this.type = type;
            this.index = index;
            this.data = data;
        }

        public SyncActionParams(SyncActionType type, int index, String data, boolean urgent) {
            this(type, index, data);
            this.urgent = urgent;
        }

        public SyncActionType getType() {
            return type;
        }

        public int getIndex() {
            return index;
        }

        public String getData() {
            return data;
        }

        public boolean isUrgent() {
            return urgent;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass means a subclass instance never equals a plain SyncActionParams.
            if (o == null || getClass() != o.getClass()) return false;
            SyncActionParams params = (SyncActionParams) o;
            return index == params.index &&
                    urgent == params.urgent &&
                    type == params.type &&
                    Objects.equals(data, params.data);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, index, data, urgent);
        }
    }
}

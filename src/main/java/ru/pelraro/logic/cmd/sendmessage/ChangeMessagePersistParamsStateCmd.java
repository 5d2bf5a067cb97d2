/*
 * Updates one stored send-parameters row by id in two steps: it sets the send state, then writes
 * the error message in a second raw SQL update on the same row. That second update also writes an
 * error-status id when one is given. Params carries the row id, the target state and the two
 * optional error fields. The load step reads them once for the builder update and again to build
 * both the SQL text and its argument array, which must agree on how many placeholders there are.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class ChangeMessagePersistParamsStateCmd extends DatabaseCommand<ChangeMessagePersistParamsStateCmd.Params, SendMessagePersistParamsImpl, Long> {
    public ChangeMessagePersistParamsStateCmd(Context context, Params params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> load(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        UpdateBuilder<SendMessagePersistParamsImpl, Long> builder = dao.updateBuilder();
        builder.where().idEq(getParams().getRowId());
        builder.updateColumnValue("state", getParams().getState());
        // The response carries this count, from the state update alone; the raw update below
        // always runs as well and its count is dropped.
        int res = builder.update();

        // Table and column names are written out by hand here, so they must match the persisted
        // entity's names. With Params(5L, state) the text is UPDATE
        // send_message_persist_parameters SET sending_error_message=? WHERE id=?, with the names
        // backquoted, and getUpdateArgs yields {null, "5"}.
        StringBuilder sql = new StringBuilder("UPDATE `").append("send_message_persist_parameters").
                append("` SET `").append("sending_error_message").append("`=?");
        appendErrorStatus(sql);
        sql.append(" WHERE `id`=?");
        dao.updateRaw(sql.toString(), getUpdateArgs());
        return new AsyncDbHandler.CommonResponse<>(res);
    }

    /**
     * Adds the second placeholder only for a non-empty idStatus; null and "" both count as empty.
     * The test matches the one in getUpdateArgs, so the number of ? marks always equals the number
     * of arguments.
     */
    private StringBuilder appendErrorStatus(StringBuilder queryBuilder) {
        if (TextUtils.isEmpty(getParams().getIdStatus())) {
            return queryBuilder;
        }
        return queryBuilder.append(", `").
                append("_id_error_status").append("`=?");
    }

    /**
     * Arguments follow the order of the placeholders: error message, then the optional id status,
     * then the row id as text.
     */
    private String[] getUpdateArgs() {
        String rowId = String.valueOf(getParams().getRowId());
        return TextUtils.isEmpty(getParams().getIdStatus()) ?
                new String[]{getParams().getErrorMessage(), rowId} :
                new String[]{getParams().getErrorMessage(), getParams().getIdStatus(), rowId};
    }

    /**
     * Input for the command, with all fields final; equals and hashCode cover all four fields, and
     * two nulls count as equal.
     */
    public static class Params {

        private final SendMessageState mState;
        private final String mErrorMessage;
        private final String mIdStatus;
        private final Long mRowId;

        /**
         * Leaves both error fields null, so the raw update binds a null error message and skips
         * the status column.
         */
        public Params(Long rowId, SendMessageState state) {
            this(rowId, state, null, null);
        }

        public Params(Long rowId, SendMessageState state, String errorMessage, String idStatus) {
            mRowId = rowId;
            mState = state;
            mErrorMessage = errorMessage;
            mIdStatus = idStatus;
        }

        public SendMessageState getState() {
            return mState;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public Long getRowId() {
            return mRowId;
        }

        public String getIdStatus() {
            return mIdStatus;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }

            Params params = (Params) o;

            if (mState != params.mState) {
                return false;
            }
            if (mErrorMessage != null ? !mErrorMessage.equals(params.mErrorMessage) : params.mErrorMessage != null) {
                return false;
            }
            if (mIdStatus != null ? !mIdStatus.equals(params.mIdStatus) : params.mIdStatus != null) {
                return false;
            }
            return !(mRowId != null ? !mRowId.equals(params.mRowId) : params.mRowId != null);

        }

        @Override
        public int hashCode() {
            int result = mState != null ? mState.hashCode() : 0;
            result = 31 * result + (mErrorMessage != null ? mErrorMessage.hashCode() : 0);
            result = 31 * result + (mIdStatus != null ? mIdStatus.hashCode() : 0);
            result = 31 * result + (mRowId != null ? mRowId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "mState=" + mState +
                    ", mErrorMessage='" + mErrorMessage + '\'' +
                    ", mIdStatus='" + mIdStatus + '\'' +
                    ", mRowId=" + mRowId +
                    '}';
        }
    }
}

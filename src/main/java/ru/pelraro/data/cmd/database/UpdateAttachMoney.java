/*
 * Base for commands that change one column of the AttachMoney rows with a given tr_id. load gets
 * an UpdateBuilder, lets the subclass set the column through updateField, then adds the tr_id
 * condition and runs the update, returning the row count. AttachMoneyParams carries the tr_id and
 * a value of type P for the subclass to write.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

public abstract class UpdateAttachMoney<P> extends DatabaseCommand<UpdateAttachMoney.AttachMoneyParams<P>, AttachMoney, String> {

    public UpdateAttachMoney(Context context, AttachMoneyParams<P> pAttachMoneyParams) {
        super(context, AttachMoney.class, pAttachMoneyParams);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AttachMoney, String> load(Dao<AttachMoney, String> dao) throws SQLException {
        UpdateBuilder<AttachMoney, String> updateBuilder = dao.updateBuilder();

        // updateField must run before update(), because the builder needs a column to set. The
        // where clause added next only limits which rows change.
        updateField(updateBuilder);

        updateBuilder.where().eq("tr_id", getParams().getTrId());
        final int update = updateBuilder.update();

        return new AsyncDbHandler.CommonResponse<>(update);
    }

    /**
     * Subclasses set the column to change here. They receive the builder before any where clause
     * is attached.
     */
    protected abstract void updateField(UpdateBuilder<AttachMoney, String> updateBuilder) throws SQLException;

    public static class AttachMoneyParams<P> {

        private final String trId;
        private final P value;

        public AttachMoneyParams(String trId, P value) {
            this.trId = trId;
            this.value = value;
        }

        public String getTrId() {
            return trId;
        }

        public P getValue() {
            return value;
        }

        /**
         * Params are equal when their tr_ids are equal and their values are equal or both null.
         * equals and hashCode both call trId directly, so trId must not be null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AttachMoneyParams that = (AttachMoneyParams) o;

            if (!trId.equals(that.trId)) return false;
            return value != null ? value.equals(that.value) : that.value == null;
        }

        @Override
        public int hashCode() {
            int result = trId.hashCode();
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }
}

/*
 * Writes the AttachMoney.State from the params into the int_state column of the AttachMoney rows
 * whose tr_id matches, using the update flow of the base class.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

public class UpdateAttachMoneyInternalState extends UpdateAttachMoney<AttachMoney.State> {

    public UpdateAttachMoneyInternalState(Context context, AttachMoneyParams<AttachMoney.State> pAttachMoneyParams) {
        super(context, pAttachMoneyParams);
    }

    @Override
    protected void updateField(UpdateBuilder<AttachMoney, String> updateBuilder) throws SQLException {
        updateBuilder.updateColumnValue("int_state", getParams().getValue());
    }
}

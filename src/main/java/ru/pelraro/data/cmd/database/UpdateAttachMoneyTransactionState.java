/*
 * Writes the string value from the params into the tr_state column of the AttachMoney rows whose
 * tr_id matches, using the update flow of the base class.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

public class UpdateAttachMoneyTransactionState extends UpdateAttachMoney<String> {

    public UpdateAttachMoneyTransactionState(Context context, AttachMoneyParams<String> pAttachMoneyParams) {
        super(context, pAttachMoneyParams);
    }

    @Override
    protected void updateField(UpdateBuilder<AttachMoney, String> updateBuilder) throws SQLException {
        updateBuilder.updateColumnValue("tr_state", getParams().getValue());
    }
}

/*
 * Selects the AttachMoney rows whose int_state column equals the given State; the State value is
 * passed to eq as is.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

public class SelectAttachMoneyByState extends SelectAttachMoney<AttachMoney.State> {
    public SelectAttachMoneyByState(Context context, AttachMoney.State params) {
        super(context, params);
    }

    @Override
    protected void applyFilter(Where<AttachMoney, ?> where) throws SQLException {
        where.eq("int_state", getParams());
    }
}

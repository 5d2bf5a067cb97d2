/*
 * Selects the AttachMoney rows whose message_content column equals the Integer parameter, using
 * the base class's query and its empty-list handling.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

public class SelectAttachMoneyByMessageContent extends SelectAttachMoney<Integer> {
    public SelectAttachMoneyByMessageContent(Context context, Integer params) {
        super(context, params);
    }

    @Override
    protected void applyFilter(Where<AttachMoney, ?> where) throws SQLException {
        where.eq("message_content", getParams());
    }
}

/*
 * Saves one AttachMoney through createOrUpdate, which inserts when no row has its id and updates
 * otherwise. The same object is returned with the number of lines changed.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

/**
 * Stores a money attachment (a new row, or the stored row by its id updated).
 */
public class InsertAttachMoneyCmd extends DatabaseCommand<AttachMoney, AttachMoney, Integer> {

    public InsertAttachMoneyCmd(Context context, AttachMoney attachMoney) {
        super(context, AttachMoney.class, attachMoney);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AttachMoney, Integer> load(Dao<AttachMoney, Integer> dao) throws SQLException {
        Dao.CreateOrUpdateStatus status = dao.createOrUpdate(getParams());
        // The count is what createOrUpdate reports changed, normally 1.
        return new AsyncDbHandler.CommonResponse<>(getParams(), status.getNumLinesChanged());
    }
}

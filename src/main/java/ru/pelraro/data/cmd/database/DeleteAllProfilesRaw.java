/*
 * Removes every row of the accounts table with one raw SQL statement and takes no parameters.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;

public class DeleteAllProfilesRaw extends DatabaseCommand<Void, MailboxProfile, String> {

    public DeleteAllProfilesRaw(Context context) {
        super(context, MailboxProfile.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(Dao<MailboxProfile, String> accountsDao) throws SQLException {
        accountsDao.executeRaw("DELETE FROM `accounts`;");
        // The response always carries 0, whatever number of rows the statement removed.
        return new AsyncDbHandler.CommonResponse<>(0);
    }
}

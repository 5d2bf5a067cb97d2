/*
 * Sets the messages_last_modified column of one folder of an account to 1 and returns how many
 * rows changed. The params tag is the account and the value is the folder id.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.network.TaggedValue;

public class DropLastModifiedCommand extends DatabaseCommand<TaggedValue<Long>, MailBoxFolder, Integer> {

    public DropLastModifiedCommand(Context context, TaggedValue<Long> params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> load(Dao<MailBoxFolder, Integer> folderDao) throws SQLException {
        UpdateBuilder<MailBoxFolder, Integer> builder = folderDao.updateBuilder();
        builder.where()
                .eq("_id", getParams().getValue()).and()
                .eq("account", getParams().getTag());
        // Only the messages_last_modified column is written; the folder's other columns keep their
        // values.
        builder.updateColumnValue("messages_last_modified", 1);
        // update returns the number of affected rows, which is 0 when no folder matches both the
        // id and the account.
        int update = builder.update();
        return new AsyncDbHandler.CommonResponse<>(update);
    }
}

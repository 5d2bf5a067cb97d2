/*
 * Loads a single folder with one query that must match both account, the tag of the params, and
 * _id, the value. queryForFirst gives null when no row matches, and that null goes into the
 * response unchanged.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.network.TaggedValue;

public class LoadFolderDirect extends DatabaseCommand<TaggedValue<Long>, MailBoxFolder, Integer> {
    public LoadFolderDirect(Context context, TaggedValue<Long> id) {
        super(context, MailBoxFolder.class, id);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> load(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        return new AsyncDbHandler.CommonResponse<>(dao.queryBuilder().where().eq("account", getParams().getTag())
                .and().eq("_id", getParams().getValue()).queryForFirst());
    }
}

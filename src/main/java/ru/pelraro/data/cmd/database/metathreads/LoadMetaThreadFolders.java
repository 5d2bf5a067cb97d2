/*
 * Loads the folders of an account whose ids are in a given collection and whose metathread flag is
 * true.
 */
package ru.pelraro.data.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.cmd.database.LoadFolders;
import ru.pelraro.data.entities.MailBoxFolder;

public class LoadMetaThreadFolders extends LoadFolders {

    private final Collection<Long> folderIds;

    public LoadMetaThreadFolders(Context context, Collection<Long> folderIds, String account) {
        super(context, account);
        this.folderIds = folderIds;
    }

    @Override
    protected Where<MailBoxFolder, Integer> applyFilter(Where<MailBoxFolder, Integer> where) throws SQLException {
        where.and().in("_id", folderIds).and().eq("metathread", true);
        return where;
    }
}

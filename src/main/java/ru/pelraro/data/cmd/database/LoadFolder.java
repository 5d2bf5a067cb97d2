/*
 * Looks up one mail folder by id within an account. The query from buildQuery selects every folder
 * whose account column equals the TaggedValue tag. load runs that query and scans the result in
 * memory for the folder whose id equals the TaggedValue value. When no folder matches, load
 * answers with a newly created empty MailBoxFolder rather than null.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.network.TaggedValue;

public class LoadFolder extends LoadEntity {

    @Override
    protected MailBoxFolder isAllAccounts() {
        return createEmptyFolder();
    }

    public LoadFolder(Context context, TaggedValue<Long> id) {
        super(context, MailBoxFolder.class, id);
    }

    @Override
    public AsyncDbHandler.CommonResponse load(Dao dao) throws SQLException {
        List<MailBoxFolder> list = queryFolders(dao);
        // The params are read as TaggedValue<Long>, with the tag as the account and the value as
        // the folder id; e.g. tag "a" and value 7 load all folders of "a" and then pick the one
        // with id 7.
        MailBoxFolder folder = findFolderById(list, ((TaggedValue<Long>) getParams()).getValue());
        if (folder == null) {
            folder = createEmptyFolder();
        }
        return new AsyncDbHandler.CommonResponse<>(folder);
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(@NonNull CommandContext context) {
        return context.getCodeExecutor("DATABASE");
    }

    @Override
    protected QueryBuilder buildQuery(Dao dao) throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> q = dao.queryBuilder();
        q.where().eq("account", ((TaggedValue<Long>) getParams()).getTag());
        return q;
    }

    private List<MailBoxFolder> queryFolders(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        PreparedQuery<MailBoxFolder> query = buildQuery(dao).prepare();
        return dao.query(query);
    }

    /**
     * A linear scan that returns the first folder whose id, as a long, equals id, or null when the
     * list is empty or nothing matches.
     */
    private MailBoxFolder findFolderById(List<MailBoxFolder> folders, long id) {
        for (MailBoxFolder folder : folders) {
            if (folder.getId().longValue() == id) {
                return folder;
            }
        }
        return null;
    }

    protected MailBoxFolder createEmptyFolder() {
        return new MailBoxFolder();
    }
}

/*
 * Deletes NewMailPush rows that match a Where and reports which rows were removed. Before the
 * delete runs, an inner select command built on the same DAO and Where loads the matching rows,
 * and the response carries that list together with the delete count. The overridden setters keep
 * the inner command in step with this one.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.cmd.NewMailPushQueryCommand;
import ru.pelraro.util.push.NewMailPush;

public final class DeleteMailsCommand extends AbstractQueryCommand<NewMailPush, String, DeleteBuilder<NewMailPush, String>> {
    /**
     * Mirrors this command's DAO and Where; without the setter overrides it would run with neither
     * set.
     */
    private final NewMailPushQueryCommand selectCommand = new NewMailPushQueryCommand();

    @Override
    protected AsyncDbHandler.CommonResponse<NewMailPush, String> runQuery(DeleteBuilder<NewMailPush, String> builder) throws SQLException {
        return executeDelete(builder);
    }

    @Override
    protected DeleteBuilder<NewMailPush, String> createBuilder() {
        return createDeleteBuilder();
    }

    protected DeleteBuilder<NewMailPush, String> createDeleteBuilder() {
        return getDao().deleteBuilder();
    }

    @Override
    public AbstractQueryCommand<NewMailPush, String, DeleteBuilder<NewMailPush, String>> setWhere(Where<NewMailPush, String> where) {
        selectCommand.setWhere(where);
        return super.setWhere(where);
    }

    @Override
    public AbstractQueryCommand<NewMailPush, String, DeleteBuilder<NewMailPush, String>> setDao(Dao<NewMailPush, String> dao) {
        selectCommand.setDao(dao);
        return super.setDao(dao);
    }

    protected AsyncDbHandler.CommonResponse<NewMailPush, String> executeDelete(DeleteBuilder<NewMailPush, String> builder) throws SQLException {
        // The select must run before the delete, or the matching rows would already be gone; a
        // null list is turned into an empty one.
        List<NewMailPush> list = selectCommand.execute().getList();
        return new AsyncDbHandler.CommonResponse<>(list == null ? Collections.<NewMailPush>emptyList() : list,
                getDao().delete(builder.prepare()), null);
    }
}

/*
 * Reads the FolderData cursor and, for each move, finds the DAO for the move's entity class and
 * that table's id column. updateOrInsert tries an UPDATE keyed on the id and falls back to an
 * INSERT. If the insert fails, it removes the conflicting cached object and runs the move's
 * REPLACE query. When the move includes the id column, refreshDao passes that id to an
 * UpdatableObjectsDao. The rows affected are summed and returned.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.FieldType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.data.dao.UpdatableObjectsDao;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Replays recorded moves from a FolderData, updating each row by id or inserting it when
 * no row matches.
 */
@LogConfig(logLevel = Level.V, logTag = "UndoDbCmd")
public class UndoDbCmd<T, ID> extends DatabaseCommand<FolderData, T, ID> {

    private static final Log LOG = Log.getLog(UndoDbCmd.class);

    public UndoDbCmd(Context context, Class<T> tClass, FolderData params) {
        super(context, tClass, params);
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("DATABASE");
    }

    @SuppressWarnings("unchecked")
    @Override
    public AsyncDbHandler.CommonResponse<T, ID> load(Dao<T, ID> dao) throws SQLException {
        FolderData manager = getParams();
        int result = 0;
        // The cursor is closed in the finally block, so it is released even if a statement throws
        // partway through the replay.
        final FolderData.CloseableCursor<MailMessageMove<?>> listener = manager.iterator(false);
        try {
            while (listener.hasNext()) {
                MailMessageMove move = (MailMessageMove) listener.next();
                Dao<?, ?> entityDao = getTypedDao(move.getEntityClass());
                // The id column name is read from the DAO's table info, so each entity class can
                // name its key differently. A negative column index is treated as absent, which
                // skips both the update and the refresh.
                String idColumnName = ((BaseDaoImpl<?, ?>) entityDao).getTableInfo().getIdField().getColumnName();
                int rowId = move.getColumnIndex(idColumnName);
                result += updateOrInsert(entityDao, move, move.getValues(), rowId, idColumnName);
                if (rowId >= 0) {
                    refreshDao(entityDao, move.getValues(), rowId);
                }
            }
        } finally {
            listener.close();
        }
        return new AsyncDbHandler.CommonResponse<>(result);
    }

    /**
     * Returns the number of rows affected. If the id column is present, the update runs first.
     * When the update changes 0 rows, or there is no id column, the insert runs instead. If the
     * insert throws, the cached duplicate is removed and the replace query runs with the same
     * arguments; an exception from the replace is passed on to the caller.
     */
    private int updateOrInsert(Dao<?, ?> entityDao, MailMessageMove<?> move, String[] arguments, int rowId, String idColumn) throws SQLException {
        int result = 0;
        if (rowId >= 0) {
            String updateQuery = move.getUpdateQuery(idColumn);
            // The id value is moved behind all the other values for the update statement, while
            // the insert keeps the original order.
            String[] updateArguments = moveToEnd(arguments, rowId);
            result = entityDao.executeRaw(updateQuery, updateArguments);
            LOG.d("updated " + result + " " + updateQuery);
            LOG.d("values " + Arrays.toString(updateArguments));
        }
        if (result == 0) {
            String insertQuery = move.getInsertQuery();
            try {
                result = entityDao.executeRaw(insertQuery, arguments);
            } catch (SQLException e) {
                removeDuplicateFromCache(move, arguments, idColumn);
                result = entityDao.executeRaw(move.getReplaceQuery(), arguments);
            }
            LOG.d("inserted " + result + " " + insertQuery);
            LOG.d("values " + Arrays.toString(arguments));
        }
        return result;
    }

    /**
     * Acts only for an UpdatableObjectsDao that has an object cache. It pairs each unique-combo
     * column with its value from the move, selects the row holding those values and removes that
     * row's id from the object cache. This keeps a stale cached object from outliving the replace.
     * With no unique-combo fields it does nothing, and a failed select is logged rather than
     * thrown.
     */
    private void removeDuplicateFromCache(MailMessageMove<?> move, String[] arguments, String idColumn) {
        BaseDaoImpl<?, ?> daoImpl = (BaseDaoImpl<?, ?>) getTypedDao(move.getEntityClass());
        if (daoImpl instanceof UpdatableObjectsDao && daoImpl.getObjectCache() != null) {
            FieldType[] fieldTypes = daoImpl.getTableInfo().getFieldTypes();
            HashMap<String, String> selectArgs = new HashMap<>();
            for (FieldType fieldType : fieldTypes) {
                if (fieldType.isUniqueCombo()) {
                    String columnName = fieldType.getColumnName();
                    selectArgs.put(columnName, arguments[move.getColumnIndex(columnName)]);
                }
            }
            if(!selectArgs.isEmpty()) {
                String selectQuery = move.getSelectQuery(idColumn, selectArgs);
                try {
                    String[] stringResults = daoImpl.queryRaw(selectQuery, move.getSelectArguments(selectArgs)).getFirstResult();
                    daoImpl.getObjectCache().remove(move.getEntityClass(), daoImpl.getTableInfo().getIdField().convertStringToJavaField(stringResults[0], 0));
                } catch (SQLException e) {
                    LOG.e("Failed to get duplicate entry", e);
                }
            }
        }
    }

    /**
     * Copies every value except the one at rowId, keeping their order, then puts that value in the
     * last slot; the length does not change. For example, [x, y, z] with rowId 0 gives [y, z, x].
     */
    private String[] moveToEnd(String[] arguments, int rowId) {
        String[] newArguments = new String[arguments.length];
        int counter = 0;
        for (int i = 0; i < arguments.length; i++) {
            if (i != rowId) {
                newArguments[counter++] = arguments[i];
            }
        }
        newArguments[arguments.length - 1] = arguments[rowId];
        return newArguments;
    }

    /**
     * Passes the replayed id, in a one-element list, to UpdatableObjectsDao.refresh. Any DAO of
     * another type, or one without an object cache, is skipped.
     */
    @SuppressWarnings("unchecked")
    private void refreshDao(Dao entityDao, String[] arguments, int rowId) throws SQLException {
        if (entityDao instanceof UpdatableObjectsDao && entityDao.getObjectCache() != null) {
            List<String> ids = new ArrayList<>();
            ids.add(arguments[rowId]);
            ((UpdatableObjectsDao) entityDao).refresh(ids);
        }
    }
}

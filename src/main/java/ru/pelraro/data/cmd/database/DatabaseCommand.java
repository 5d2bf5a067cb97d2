/*
 * Base for commands whose work is a single ORMLite load, with the command itself acting as the
 * ResultLoader. onExecute runs on the DATABASE executor, fetches the DAO of the entity class and
 * passes both to its AsyncDbHandler. executeSync then blocks until the shared worker thread has
 * run load and returned a CommonResponse. The outcome is recorded in the logger params, and
 * exportRaw lets a subclass stream raw rows into a FolderData sink chosen by row count.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.dao.DaoProvider;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.LoggedCommand;

public abstract class DatabaseCommand<P, T, ID> extends LoggedCommand<P, Object> implements AsyncDbHandler.ResultLoader<T, ID> {

    /**
     * Used whenever daoProvider is null.
     */
    private static DaoProvider defaultProvider = new DefaultDaoProvider();

    private final Context appContext;
    private final AsyncDbHandler dbHandler;
    private final Class<T> entityClass;
    private DaoProvider daoProvider = null;
    private FolderData resultSink;

    public DatabaseCommand(Context aContext, Class<T> eClass, P params) {
        super(params);
        appContext = aContext.getApplicationContext();
        // Each command has its own handler, but all handlers share one worker thread, so loads
        // from different commands are serialized.
        this.dbHandler = new AsyncDbHandler();
        this.entityClass = eClass;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    /**
     * Runs on the DATABASE executor thread.
     */
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return executeQuery(commandContext);
    }

    protected CommonResponse<T,ID> executeQuery(CommandContext commandContext) {
        try {
            Dao<T, ID> dao = getTypedDao(entityClass);
            // Passes this as the loader, so the subclass's load runs on the worker thread while
            // this thread waits. An IllegalStateException from a failed worker is not caught here.
            CommonResponse<T, ID> response = dbHandler.executeSync(dao, this);
            logResult(response);
            return response;
        } catch (InterruptedException e) {
            e.printStackTrace();
            logError(e);
            // An interrupted wait becomes a response holding the exception, which isSuccess
            // reports as a failure.
            return new CommonResponse<T, ID>(e);
        }
    }

    /**
     * Gets DAO from {@link #daoProvider} if it is set, otherwise from {@link #defaultProvider}.
     */
    protected final <T, ID> Dao<T, ID> getTypedDao(Class<T> eClass) {
        // The method declares its own T and ID, which shadow the class's, so any entity class can
        // be requested.
        return getDaoProvider().getDao(appContext, eClass);
    }

    /**
     * The DAO of another entity, for commands that touch several tables. Raw, so that the caller's
     * id type is taken.
     */
    @SuppressWarnings("rawtypes")
    protected <T> Dao getDao(Class<T> entityClass) {
        return getTypedDao(entityClass);
    }

    protected DaoFactory asDaoFactory() {
        return new DaoFactory() {
            @Override
            public <T> Dao<T, Object> getDao(Class<T> c) {
                return getDaoProvider().getDao(appContext, c);
            }
        };
    }

    private DaoProvider getDaoProvider() {
        return daoProvider != null ? daoProvider : defaultProvider;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * False for null or any non-CommonResponse, and true only when no exception is held.
     */
    public static boolean isSuccess(Object response) {
        if (!(response instanceof CommonResponse)) {
            return false;
        }
        CommonResponse<?, ?> res = (CommonResponse<?, ?>) response;
        return res.getException() == null;
    }

    @Override
    public String getLoggerParamName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public String getLoggerEventName() {
        return this.getClass().getCanonicalName();
    }

    private void logResult(CommonResponse<T, ID> commonResponse) {
        if (isSuccess(commonResponse)) {
            getParamsForLogger().put("result", "OK");
        } else {
            logError(commonResponse.getException());
        }

    }

    private void logError(Throwable error) {
        getParamsForLogger().put("result", "FAILED");
        if (error != null) {
            getParamsForLogger().put("error", error.getMessage());
        }
    }



    protected <V> void exportRaw(String tag, Class<V> entityClass, QueryBuilder<V, ?> builder) throws SQLException {
        if (resultSink == null) {
            // The sink is chosen once, on the first call. More than 150 matching rows gives an
            // UndoOperationStack, otherwise an ItemIteratorList, and later calls reuse it.
            if (builder.countOf() > (long) 150) {
                resultSink = new UndoOperationStack(getAppContext());
            } else {
                resultSink = new ItemIteratorList();
            }
            // countOf switched the builder to COUNT mode, so it is reset before the raw row query.
            // OrmLite 5.1 turns count mode on whatever setCountOf(boolean) is given; a null query turns it off.
            builder.setCountOf((String) null);
        }
        GenericRawResults<String[]> results = builder.queryRaw();
        for (String[] sArr : results) {
            // Each raw row becomes one MailMessageMove holding the tag, the column names and the
            // row's values as strings.
            MailMessageMove<V> msg = new MailMessageMove<>(entityClass, tag, results.getColumnNames(), sArr);
            resultSink.push(msg);
        }
        // Flushed at the end of every call, not only the last one.
        resultSink.flush();
    }

    protected FolderData getResultSink() {
        // Without a sink, a new ItemIteratorList is returned but not kept.
        return resultSink == null ? new ItemIteratorList() : resultSink;
    }

    private static class DefaultDaoProvider implements DaoProvider {
        @Override
        public <T, ID> Dao<T, ID> getDao(Context context, Class<T> entityClass) {
            return MailContentProvider.getDao(context, entityClass);
        }
    }

}

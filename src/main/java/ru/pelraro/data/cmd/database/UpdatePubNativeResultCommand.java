/*
 * Stores an ad result of type T, reusing a stored row when one fits. load looks for an existing
 * row only for locations outside the message-related types, joining T with AdLocation rows of the
 * same type. A found row is filled from the params and updated; otherwise a fresh instance from
 * isAllAccounts is filled and inserted. Subclasses provide that instance and may override
 * insertContent and applyUpdate.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdatePubNativeResultCommand")
public abstract class UpdatePubNativeResultCommand<T extends AdvertisingContent<T>> extends DatabaseCommand<T, T, Long> {

    private static final Log log = Log.getLog(UpdatePubNativeResultCommand.class);
    /**
     * Locations of these types always get a newly created row, since load skips the lookup for
     * them.
     */
    private static final List<AdLocation.Type> messageLocationTypes = Arrays.asList(AdLocation.Type.MESSAGE, AdLocation.Type.MESSAGEBELOW, AdLocation.Type.MSG_BODY, AdLocation.Type.FOLDER);

    /**
     * The entity class passed to the base command is the runtime class of params.
     */
    public UpdatePubNativeResultCommand(Context context, @NonNull T params) {
        //noinspection unchecked
        super(context, (Class<T>) params.getClass(), params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // Runs on the executor registered under "DATABASE".
        return context.getCodeExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, Long> load(@NonNull Dao<T, Long> dao) throws SQLException {
        T planned = null;
        if (!messageLocationTypes.contains(getParams().getLocation().getType()))
        {
            QueryBuilder<AdLocation, Object> adDaoQueryBuilder = getTypedDao(AdLocation.class).queryBuilder();
            adDaoQueryBuilder.where().eq("type", getParams().getLocation().getType());
            QueryBuilder<T, Long> planedQuery = dao.queryBuilder();
            // The join limits T rows to those linked to an AdLocation of the requested type;
            // queryForFirst returns the first such row, or null.
            planedQuery.join(adDaoQueryBuilder);
            planned = planedQuery.queryForFirst();
        }
        if (planned != null) {
            return updateExistingContent(dao, planned);
        } else {
            return createContent(dao);
        }
    }

    @NonNull
    protected AsyncDbHandler.CommonResponse<T, Long> createContent(Dao<T, Long> dao) throws SQLException {
        // mapFrom copies the params into the empty instance; the response carries that content and
        // a count of 1.
        T content = isAllAccounts();
        content.mapFrom(getParams(), content);
        insertContent(dao, content);
        return new AsyncDbHandler.CommonResponse<T, Long>(content, 1);
    }

    @NonNull
    protected AsyncDbHandler.CommonResponse<T, Long> updateExistingContent(Dao<T, Long> dao, T content) throws SQLException {
        content.mapFrom(getParams(), content);
        applyUpdate(dao, content, getParams());
        return new AsyncDbHandler.CommonResponse<T, Long>(content, 1);
    }

    protected void insertContent(Dao<T, Long> dao, T content) throws SQLException {
        dao.create(content);
    }

    /**
     * By default only target is written, with dao.update.
     */
    protected void applyUpdate(Dao<T, Long> dao, T target, T source) throws SQLException {
        dao.update(target);
    }

    /**
     * @return instance of empty ad content
     */
    protected abstract T isAllAccounts();
}

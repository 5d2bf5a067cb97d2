/*
 * Reads every AdvertisingUrl row without conditions on the DATABASE executor, logs them at debug
 * level and returns the full list. Although load declares SQLException, it catches that exception
 * and IllegalStateException and returns them as error responses instead.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SelectAllTrackingUrlsCommand")
public class SelectAllTrackingUrlsCommand extends DatabaseCommand<Void, AdvertisingUrl, Integer> {

    private final static Log LOG = Log.getLog(SelectAllTrackingUrlsCommand.class);

    /**
     * The parameter type is Void, so callers can only pass null.
     */
    public SelectAllTrackingUrlsCommand(Context context, Void params) {
        super(context, AdvertisingUrl.class, params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> load(Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        try {
            List<AdvertisingUrl> advertisingUrls = dao.queryBuilder().query();
            // The log string is built before LOG.d is called, so its cost grows with the number of
            // rows read.
            LOG.d("AdvertisingUrls : " + Arrays.toString(advertisingUrls.toArray()));
            return new AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer>(advertisingUrls);
        } catch (SQLException e) {
            return new AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer>(e);
        } catch (IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer>(e);
        }
    }
}

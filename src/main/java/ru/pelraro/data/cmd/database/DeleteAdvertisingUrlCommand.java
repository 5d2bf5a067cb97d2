/*
 * Deletes one stored advertising URL entity and returns either the number of deleted rows or the
 * caught error.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DeleteAdvertisingUrlCommand", logLevel = Level.D)
public class DeleteAdvertisingUrlCommand extends DatabaseCommand<AdvertisingUrl, AdvertisingUrl, Integer> {
    public DeleteAdvertisingUrlCommand(Context context, AdvertisingUrl advertisingUrl) {
        super(context, AdvertisingUrl.class, advertisingUrl);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> load(
            Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        try {
            // dao.delete matches the passed entity by its id and returns how many rows it removed.
            return new AsyncDbHandler.CommonResponse<>(dao.delete(getParams()));
        } catch (SQLException | IllegalStateException e) {
            // SQL and illegal-state failures are returned inside the response instead of being
            // thrown, so callers have to check the response for an error.
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }
}

/*
 * Writes an AdvertisingUrl entity, given as the command's params, back to its row through the
 * DAO's update by id. Failures are caught and carried in the response instead of being thrown from
 * load.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Saves a tracking URL after a failed send (its attempt count raised); the count is the rows
 * updated. Errors come back inside the response.
 */
@LogConfig(logTag = "UpdateTrackingUrlCommand", logLevel = Level.D)
public class UpdateTrackingUrlCommand extends DatabaseCommand<AdvertisingUrl, AdvertisingUrl, Integer> {

    public UpdateTrackingUrlCommand(Context context, AdvertisingUrl advertisingUrl) {
        super(context, AdvertisingUrl.class, advertisingUrl);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> load(Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        try {
            // dao.update finds the row by the entity's id and writes its fields. The count is 0
            // when no row has that id.
            return new AsyncDbHandler.CommonResponse<>(dao.update(getParams()));
        } catch (SQLException | IllegalStateException e) {
            // IllegalStateException is caught together with SQLException, so either failure comes
            // back as the response's error rather than escaping to the database handler.
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }
}

/*
 * Saves one AdvertisingParameters record, either inserting it or updating the existing row, and
 * returns the saved object with a count of 1. load works on the result of getParams().copy(), so
 * the command's params object is not the instance ORMLite writes to.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "UpdateAdsParametersCommand")
public class UpdateAdsParametersCommand extends DatabaseCommand<AdvertisingParameters, AdvertisingParameters, Integer> {

    private static final Log LOG = Log.getLog(UpdateAdsParametersCommand.class);

    public UpdateAdsParametersCommand(Context context, AdvertisingParameters advertisingParametersIterable) {
        super(context, AdvertisingParameters.class, advertisingParametersIterable);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingParameters, Integer> load(Dao<AdvertisingParameters, Integer> dao) throws SQLException {
        final AdvertisingParameters result = getParams().copy();
        dao.createOrUpdate(result);
        // The count is always 1; it is not taken from the status that createOrUpdate returns.
        return new AsyncDbHandler.CommonResponse<>(result, 1);
    }
}

/*
 * Reads the first stored advertising parameters row, if there is one. A found row is returned with
 * count 1; an empty table gives a response with count 0 and no entity.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "GetAdsParametersCommand")
public class GetAdsParametersCommand extends DatabaseCommand<Void, AdvertisingParameters, Integer> {
    private static final Log log = Log.getLog(GetAdsParametersCommand.class);
    public GetAdsParametersCommand(Context context) {
        super(context, AdvertisingParameters.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingParameters, Integer> load(Dao<AdvertisingParameters, Integer> parametersDao) throws SQLException {
        // No ordering is applied, so when several rows exist the result is whichever row the
        // database returns first.
        AdvertisingParameters result = parametersDao.queryBuilder().queryForFirst();
        if (result != null) {
            return new AsyncDbHandler.CommonResponse<>(result, 1);
        } else {
            return new AsyncDbHandler.CommonResponse<>(0);
        }
    }
}

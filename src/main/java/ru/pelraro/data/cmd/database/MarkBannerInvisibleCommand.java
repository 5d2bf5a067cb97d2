/*
 * Stores each given banner's close timestamp in the close_timestamp column of the row with the
 * same id, running one UPDATE per banner. Success answers with the fixed value 1. An SQLException
 * or IllegalStateException is returned inside the response instead of being thrown.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.util.log.Log;

public class MarkBannerInvisibleCommand extends DatabaseCommand<AdvertisingBanner[], AdvertisingBanner, Integer> {

    private static final Log log = Log.getLog(MarkBannerInvisibleCommand.class);

    public MarkBannerInvisibleCommand(Context context, AdvertisingBanner[] params) {
        super(context, AdvertisingBanner.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingBanner, Integer> load(Dao<AdvertisingBanner, Integer> dao) throws SQLException {
        int result = 1;
        try {
            // An exception stops the loop at that banner and returns at once, so the banners after
            // it are not updated.
            for (AdvertisingBanner banner : getParams()) {
                UpdateBuilder<AdvertisingBanner, Integer> updateBuilder = dao.updateBuilder();
                updateBuilder.updateColumnValue("close_timestamp", banner.getCloseTimestamp())
                        .where()
                        .eq("id", banner.getId());
                updateBuilder.update();
            }
            // Logged only after every update has succeeded.
            log.d("AdvertisingUrls : " + Arrays.toString(getParams()));
        } catch (SQLException | IllegalStateException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
        return new AsyncDbHandler.CommonResponse<>(result);
    }
}

/*
 * Empties every advertising table in a fixed list, one table after another. The DAO passed to load
 * is not used for queries, and the params are fixed to the command's own class. It runs on the
 * "DATABASE" executor and returns the sum of the counts returned by clearTable.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsMailCategoryEntity;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdsWhitelistEntity;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class ClearAdsContentCommand extends DatabaseCommand<Class<ClearAdsContentCommand>,
        BannersContent, Integer> {

    /**
     * Tables are cleared in this order and are emptied rather than dropped. An ad entity left out
     * of this list keeps its rows.
     */
    private final List<Class<?>> adTableClasses = Arrays.asList(
            AdvertisingParameters.class,
            AdvertisingBanner.class,
            AdvertisingSettingsImpl.class,
            AdsProvider.class,
            AdsWhitelistEntity.class,
            AdsStatistic.class,
            AdLocation.class,
            BannersContent.class,
            Interstitial.class,
            AdsMailCategoryEntity.class,
            AdsCard.class,
            AdsCardImage.class);

    public ClearAdsContentCommand(Context context) {
        super(context, BannersContent.class, ClearAdsContentCommand.class);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public CommonResponse<BannersContent, Integer> load(@NonNull Dao<BannersContent, Integer> dao)
            throws SQLException {
        int result = 0;
        for (Class<?> tableClass : adTableClasses) {
            // Each class gets its own DAO only to reach its connection source. Nothing here wraps
            // the loop in a transaction, so if one clear throws, the tables cleared before it stay
            // empty and the exception propagates.
            result += TableUtils.clearTable(getTypedDao(tableClass).getConnectionSource(), tableClass);
        }
        return new CommonResponse<>(result);

    }

}

/*
 * Inserts the URLs held in the params one by one through the DAO and adds up the rows each create
 * reports. The action type travels with the command and is read only through its getter.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;

/**
 * Stores advertising statistic URLs to be tracked later (AdvertisingUrlTrackingCommand sends and
 * deletes them); the count is the rows added.
 */
public class InsertAdvertisingUrlCommand extends DatabaseCommand<Collection<AdvertisingUrl>, AdvertisingUrl, Integer> {

    private final AdsStatistic.ActionType actionType;

    private InsertAdvertisingUrlCommand(Context context, Collection<AdvertisingUrl> urls, AdsStatistic.ActionType actionType) {
        // The URLs are copied when the command is created, so later changes to the caller's
        // collection do not change what is stored; a null collection throws here.
        super(context, AdvertisingUrl.class, new ArrayList<>(urls));
        this.actionType = actionType;
    }

    public static InsertAdvertisingUrlCommand create(Context context, Collection<AdvertisingUrl> urls, AdsStatistic.ActionType actionType) {
        return new InsertAdvertisingUrlCommand(context, urls, actionType);
    }

    public AdsStatistic.ActionType getActionType() {
        return actionType;
    }

    @Override
    public AsyncDbHandler.CommonResponse<AdvertisingUrl, Integer> load(Dao<AdvertisingUrl, Integer> dao) throws SQLException {
        int created = 0;
        for (AdvertisingUrl url : getParams()) {
            // ORMLite's create returns the number of rows it inserted, so three URLs normally give
            // 3.
            created += dao.create(url);
        }
        return new AsyncDbHandler.CommonResponse<>(created);
    }
}

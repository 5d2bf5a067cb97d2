/*
 * Loads every UserProfileData row in one unfiltered query and returns them as the response's list;
 * an empty table gives an empty list.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailapp.service.profilesharing.UserProfileData;

/**
 * Reads the profile data stored for every signed-in account.
 */
public class GetUserProfileDataCommand extends DatabaseCommand<Void, UserProfileData, String> {

    public GetUserProfileDataCommand(Context context) {
        // The command takes no params, so null is passed.
        super(context, UserProfileData.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<UserProfileData, String> load(@NonNull Dao<UserProfileData, String> dao) throws SQLException {
        return new AsyncDbHandler.CommonResponse<>(dao.queryForAll());
    }
}

/*
 * A single delete on UserProfileData rows whose email column equals the given login.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.mailapp.service.profilesharing.UserProfileData;

/**
 * Deletes the profile data stored for one account (params: its email). The response count is the
 * number of rows deleted.
 */
public class ClearUserProfileDataCommand extends DatabaseCommand<String, UserProfileData, Integer> {

    public ClearUserProfileDataCommand(Context context, String login) {
        super(context, UserProfileData.class, login);
    }

    @Override
    public AsyncDbHandler.CommonResponse<UserProfileData, Integer> load(@NonNull Dao<UserProfileData, Integer> dao) throws SQLException {
        DeleteBuilder<UserProfileData, Integer> builder = dao.deleteBuilder();
        // Only the email column is compared, so every row stored for that login is removed and the
        // count can be greater than one.
        builder.where().eq("email", getParams());
        return new AsyncDbHandler.CommonResponse<>(builder.delete());
    }
}

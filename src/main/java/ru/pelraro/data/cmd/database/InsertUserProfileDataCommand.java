/*
 * Saves user profile data keyed by email. When a row with the same email exists, its id is copied
 * onto a copy of the parameters so createOrUpdate replaces that row instead of adding another.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailapp.service.profilesharing.UserProfileData;

public class InsertUserProfileDataCommand extends DatabaseCommand<UserProfileData, UserProfileData, Integer> {

    public InsertUserProfileDataCommand(Context context, UserProfileData userProfileData) {
        super(context, UserProfileData.class, userProfileData);
    }

    @Override
    public CommonResponse<UserProfileData, Integer> load(Dao<UserProfileData, Integer> dao) throws SQLException {
        UserProfileData params = getParams().copy();
        UserProfileData alreadyStored = dao.queryBuilder().where().eq("email", params.getEmail()).queryForFirst();
        if (alreadyStored != null) {
            params.setId(alreadyStored.getId());
        }
        Dao.CreateOrUpdateStatus status = dao.createOrUpdate(params);
        // Only the changed-line count is returned, not the saved entity.
        return new CommonResponse<>(status.getNumLinesChanged());
    }
}

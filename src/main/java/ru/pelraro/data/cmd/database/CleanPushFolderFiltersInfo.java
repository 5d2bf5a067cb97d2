/*
 * Runs its work on the DAO thread, writing the preference first and then running a single delete
 * restricted by account.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.logic.pushfilters.PushFilterEntity;

/***
 * Deletes the push filters of the given account and sets the push filtration folder screen flag
 * to false.
 */
public class CleanPushFolderFiltersInfo extends DatabaseCommand<String, PushFilterEntity, Integer> {

    public CleanPushFolderFiltersInfo(Context context, String account) {
        super(context, PushFilterEntity.class, account);
    }

    @Override
    public CommonResponse<PushFilterEntity, Integer> load(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        // apply writes the flag asynchronously. Because it runs before the delete, the flag is
        // already false even if the delete then throws.
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit()
                .putBoolean("push_filtration_folder_screen", false)
                .apply();

        final DeleteBuilder<PushFilterEntity, Integer> builder = dao.deleteBuilder();
        builder.where().eq("account", getParams());
        // delete returns the number of removed rows, which is 0 when the account has no push
        // filters.
        int result = builder.delete();

        return new CommonResponse<>(result);
    }
}

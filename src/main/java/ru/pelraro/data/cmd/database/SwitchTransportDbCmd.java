/*
 * Runs the profile clearing of ClearProfileDataCommand and then, only if that succeeded, writes
 * the given MailboxProfile itself. The count it reports is the parent's count plus the rows this
 * update changed; for example, 12 cleared plus 1 updated gives 13.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.AccountSettings;

public class SwitchTransportDbCmd extends ClearProfileDataCommand {

    public SwitchTransportDbCmd(Context context, MailboxProfile params, AccountSettings accountSettings) {
        super(context, params, accountSettings);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(Dao<MailboxProfile, String> dao) throws SQLException {
        final AsyncDbHandler.CommonResponse<MailboxProfile, String> result = super.load(dao);
        // A null or failed parent result is returned unchanged, so the profile is never updated
        // after a failed clear.
        if (result != null && !result.hasException()) {
            return new AsyncDbHandler.CommonResponse<>(result.getCount() + dao.update(getParams()));
        }
        return result;
    }
}

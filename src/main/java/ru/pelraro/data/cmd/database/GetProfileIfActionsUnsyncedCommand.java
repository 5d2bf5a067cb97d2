/*
 * Returns the mailbox profiles only when at least one push-filter action row exists, and an empty
 * list when there are none. When rows exist, it reuses the parent's load of all profiles and then
 * drops those that MailboxProfile.filterUnauthorized rejects.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;

public class GetProfileIfActionsUnsyncedCommand extends GetMailboxProfilesCommand {
    public GetProfileIfActionsUnsyncedCommand(Context context) {
        super(context);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(Dao<MailboxProfile, String> dao) throws SQLException {
        // The profile table is read only when the count of push-filter action rows is non-zero.
        long count = getTypedDao(PushFilterActionEntity.class).countOf();
        if (count != 0) {
            AsyncDbHandler.CommonResponse<MailboxProfile, String> response = super.load(dao);
            // An exception response or a null list is passed through unchanged, with no filtering.
            if (!response.hasException() && response.getList() != null) {
                // Copied into a LinkedList that filterUnauthorized receives and works on in place;
                // its result is what gets returned.
                LinkedList<MailboxProfile> restored = new LinkedList<>(response.getList());
                MailboxProfile.filterUnauthorized(getAppContext(), restored);
                return new AsyncDbHandler.CommonResponse<>(restored);
            } else {
                return response;
            }
        } else {
            return new AsyncDbHandler.CommonResponse<>(Collections.<MailboxProfile>emptyList());
        }
    }
}

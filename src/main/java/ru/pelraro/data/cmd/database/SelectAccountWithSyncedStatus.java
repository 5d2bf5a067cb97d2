/*
 * Loads the mailbox profiles whose settings_synced column equals the Boolean parameter. It then
 * removes those for which CommonDataManager reports no HTTP_MAILBOX feature, and passes the rest
 * to MailboxProfile.filterUnauthorized. The response carries whatever list remains after both
 * filters.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.FeatureRule;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class SelectAccountWithSyncedStatus extends DatabaseCommand<Boolean, MailboxProfile, String>{

    public SelectAccountWithSyncedStatus(Context context, @NonNull Boolean param) {
        super(context, MailboxProfile.class, param);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(Dao<MailboxProfile, String> dao) throws SQLException {

        List<MailboxProfile> accounts = dao.queryBuilder()
                .where()
                .eq("settings_synced", getParams())
                .query();

        // Copies the query result into a LinkedList, so both filters below change this copy rather
        // than the list returned by the query.
        List<MailboxProfile> mailboxes = new LinkedList<>(accounts);
        removeNotAllowed(mailboxes);
        MailboxProfile.filterUnauthorized(getAppContext(), mailboxes);
        return new AsyncDbHandler.CommonResponse<>(mailboxes);
    }

    private void removeNotAllowed(List<MailboxProfile> mailboxes) {
        CommonDataManager dataManager = CommonDataManager.getInstance(getAppContext());
        // Iterates over a snapshot so that removing from mailboxes inside the loop does not raise
        // ConcurrentModificationException.
        for (MailboxProfile mailboxProfile : new ArrayList<>(mailboxes)) {
            if (!dataManager.checkFeature(mailboxProfile.getLogin(), FeatureRule.HTTP_MAILBOX)) {
                mailboxes.remove(mailboxProfile);
            }
        }
    }

}

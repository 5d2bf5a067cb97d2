/*
 * Removes one mailbox profile. It deletes the profile's local contacts through the content
 * resolver, unregisters the account through the settings utility, and then deletes the profile
 * row. The response carries 0 when the row delete completes and 1 when it throws an SQLException.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.push.SettingsUtil;

public class DeleteProfileCommand extends DatabaseCommand<MailboxProfile, MailboxProfile, String> {

    private static final Log log = Log.getLog(DeleteProfileCommand.class);

    public DeleteProfileCommand(Context appContext, MailboxProfile params) {
        super(appContext, MailboxProfile.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(
            Dao<MailboxProfile, String> dao) {
        // Contacts and the registration are cleared before the row delete and are not restored if
        // that delete fails.
        deleteLocalContacts();
        SettingsUtil.unregisterAccount(getAppContext(), getParams());
        try {
            dao.delete(getParams());
        } catch (SQLException e) {
            return new AsyncDbHandler.CommonResponse<>(1);
        }
        return new AsyncDbHandler.CommonResponse<>(0);
    }

    private void deleteLocalContacts() {
        // Deletes contact rows whose account column equals the profile login, passed as a bound
        // selection argument.
        int count = getAppContext().getContentResolver()
                .delete(Contact.CONTENT_URI, "account= ?", new String[]{getParams().getLogin()});
        log.v("deleteLocalContacs count=" + count);
    }
}

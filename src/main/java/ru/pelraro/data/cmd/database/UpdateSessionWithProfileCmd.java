/*
 * Saves the given MailboxProfile, keyed by login. A new profile is inserted with the next order
 * number, while an existing one is updated and keeps its stored order number. Any SQLException is
 * caught and returned inside the response instead of thrown; success returns a response with 0.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateSessionWithProfileCmd")
public class UpdateSessionWithProfileCmd extends DatabaseCommand<MailboxProfile, MailboxProfile, String> {

    private static final Log log = Log.getLog(UpdateSessionWithProfileCmd.class);

    public UpdateSessionWithProfileCmd(Context context, MailboxProfile mailboxProfile) {
        super(context, MailboxProfile.class, mailboxProfile);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // Runs on the executor registered under "DATABASE".
        return context.getCodeExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> load(Dao<MailboxProfile, String> dao) throws SQLException {
        try {
            List<MailboxProfile> all = dao.queryForAll();
            // Sorting uses MailboxProfile's natural order, and the last element's order number is
            // taken as the highest.
            Collections.sort(all);
            MailboxProfile mailboxProfile = dao.queryForId(getParams().getLogin());
            if (mailboxProfile == null) {
                // With stored profiles, for example the last at order 3, the new profile gets 4;
                // with none it keeps the order number it already had.
                if (all.size() > 0) {
                    int lastOrderNumber = all.get(all.size() - 1).getOrderNumber();
                    getParams().setOrderNumber(lastOrderNumber + 1);
                }
                log.d("Inserting " + getParams() + " to DB");
                int insertSucceed = dao.create(getParams());
                // create returns the number of rows inserted, so 1 is logged as success.
                log.d("Insert " + ((insertSucceed == 1) ? "succeed" : "failed"));
                // The device registers for pushes once it has an account.
                ((MailApplication) getAppContext()).updatePushTransport();
            } else {
                // An existing profile keeps its stored order number, so updating its details does
                // not change its position.
                getParams().setOrderNumber(mailboxProfile.getOrderNumber());
                dao.update(getParams());
            }
        } catch (SQLException e) {
            log.e("Error while registering new account", e);
            return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(e);
        }
        return new AsyncDbHandler.CommonResponse<MailboxProfile, String>(0);
    }
}

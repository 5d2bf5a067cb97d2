/*
 * Narrows the address lookup to messages picked by their own ids within one account. It reuses
 * load from the base class and runs on the "DATABASE" executor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class GetEmailsInAddressbookByMailIds extends GetEmailsInAddressbookBase<GetEmailsInAddressbookBase.AddressbookParams> {


    public GetEmailsInAddressbookByMailIds(Context context, AddressbookParams params) {
        super(context, params);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    protected Set<String> queryEmails(Dao<MailMessage, Integer> dao, String... ids) throws SQLException {
        Set<String> emails = new HashSet<>();

        // The ids are matched against "_id" only among rows whose "account" equals the params
        // account. An id that belongs to another account therefore adds nothing. The sender of
        // each remaining message goes into the set.
        List<MailMessage> mails = dao.queryBuilder().where().eq("account", getParams().getAccount())
                .and().in("_id", (Object[]) ids).query();
        for (MailMessage mail : mails) {
            emails.add(getSenderEmail(mail));
        }
        return emails;
    }
}

/*
 * Loads mailbox profiles, leaving out those whose account of type "com.my.mail"
 * MailboxProfile.isAccountDeleted reports as deleted. Runs on the executor named "DATABASE" and
 * takes no parameters.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class LoadAccountsInMailCacheCmd extends DatabaseCommand<Void, MailboxProfile, String> {
    private AccountManagerWrapper authHelper;

    public LoadAccountsInMailCacheCmd(Context context) {
        super(context, MailboxProfile.class, null);
        authHelper = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("DATABASE");
    }

    @Override
    public CommonResponse<MailboxProfile, String> load(Dao<MailboxProfile, String> dao) throws SQLException {
        // Only accounts still listed by the account manager can be excluded; a profile whose
        // account is absent from that list stays in the result.
        List<String> deletedAccountsNames = new ArrayList<>();
        Account[] accounts = authHelper.getAccountsByType("com.my.mail");
        for (Account account : accounts) {
            if (MailboxProfile.isAccountDeleted(authHelper, account.name)) {
                deletedAccountsNames.add(account.name);
            }
        }
        QueryBuilder<MailboxProfile, String> queryBuilder = dao.queryBuilder();
        // Profiles are compared by _id against account names, so the collected names drop exactly
        // the matching profiles.
        queryBuilder.where().notIn("_id", deletedAccountsNames);
        List<MailboxProfile> mailboxProfiles = queryBuilder.query();
        return new CommonResponse<>(mailboxProfiles);
    }
}

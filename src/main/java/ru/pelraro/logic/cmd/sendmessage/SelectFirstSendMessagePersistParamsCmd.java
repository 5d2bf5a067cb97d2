/*
 * Finds the pending outgoing message with the lowest id. It filters persisted send parameters by
 * state, orders them by ascending id and hands the query to the inherited loadParams, with the
 * HTML and plain-text bodies requested as heavy columns. The row comes back with the count of all
 * rows passing the filter, but only while its login still matches an existing, non-deleted account
 * of type com.my.mail. Otherwise the response is empty with a count of 0.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class SelectFirstSendMessagePersistParamsCmd extends LoadSendMessagePersistParamsCmd<Void> {

    private final List<SendMessageState> excludedStates;

    public SelectFirstSendMessagePersistParamsCmd(Context context) {
        this(context, false);
    }

    /**
     * With the flag set, BAD_MESSAGE_ERROR, NO_AUTH_ERROR and SERVER_ERROR rows are excluded along
     * with EDIT, SENDING_EXCEPTION_ERROR and OUTDATED; without it those three error states stay
     * eligible.
     */
    public SelectFirstSendMessagePersistParamsCmd(Context context, boolean threatErrorAsWaiting) {
        super(context, null);
        if(threatErrorAsWaiting) {
            excludedStates = Arrays.asList(SendMessageState.EDIT, SendMessageState.SENDING_EXCEPTION_ERROR,
                    SendMessageState.BAD_MESSAGE_ERROR, SendMessageState.NO_AUTH_ERROR, SendMessageState.SERVER_ERROR,
                    SendMessageState.OUTDATED);
        } else {
            excludedStates = Arrays.asList(SendMessageState.EDIT, SendMessageState.SENDING_EXCEPTION_ERROR,
                    SendMessageState.OUTDATED);
        }
    }

    @Override
    @NonNull
    protected List<SendMessageHeavyColumns> getHeavyColumns() {
        return Arrays.asList(SendMessageHeavyColumns.HTML, SendMessageHeavyColumns.PLAIN_TEXT);
    }

    @Override
    public CommonResponse<SendMessagePersistParamsImpl, Long> load(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        Where<SendMessagePersistParamsImpl, Long> notInQuery = dao.queryBuilder().orderBy("id", true)
                .where().notIn("state", excludedStates);
        // Counted over the same filter before loading, so the count includes the row that is
        // returned.
        int count = (int) notInQuery.countOf();
        SendMessagePersistParamsImpl firstPersistParams = loadParams(dao, notInQuery);
        if (firstPersistParams != null && isAccountActive(firstPersistParams.getLogin())) {
            return new CommonResponse<>(firstPersistParams, count);
        }
        //skip if account already logged out
        return new CommonResponse<>(0);
    }

    /**
     * Walks the accounts of the type and succeeds at the first whose name equals login and which
     * MailboxProfile does not report as deleted; a null login matches none.
     */
    private boolean isAccountActive(String login) {
        AccountManagerWrapper amw = Authenticator.getAccountManagerWrapper(getAppContext());
        for (Account account : amw.getAccountsByType("com.my.mail")) {
            if (account.name.equals(login) && !MailboxProfile.isAccountDeleted(amw, login)) {
                return true;
            }
        }
        return false;
    }
}

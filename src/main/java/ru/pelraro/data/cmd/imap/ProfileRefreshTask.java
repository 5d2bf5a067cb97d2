/*
 * A Runnable that builds a mailbox context from an Android account's name and executes an
 * ImapCommandGroup for that login and server API through the given RequestArbiter. All four values
 * are fixed at construction, and the work runs on whichever thread calls run.
 */
package ru.pelraro.data.cmd.imap;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.logic.content.impl.BaseMailboxContext;

class ProfileRefreshTask implements Runnable {
    final ImapCommandFactory commandFactory;
    final Account account;
    final Context context;
    final RequestArbiter arbiter;

    ProfileRefreshTask(ImapCommandFactory commandFactory, Account account, Context context, RequestArbiter arbiter) {
        this.commandFactory = commandFactory;
        this.account = account;
        this.context = context;
        this.arbiter = arbiter;
    }

    @Override
    public void run() {
        // A fresh context is built on each run, from the account name alone.
        BaseMailboxContext mailboxContext = new BaseMailboxContext(new MailboxProfile(account.name));

        new ImapCommandGroup(context,
                MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext)).execute(arbiter);
    }
}

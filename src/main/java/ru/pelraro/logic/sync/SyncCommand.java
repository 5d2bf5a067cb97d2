/*
 * For every account of the app's account type, marks each listed authority as syncable where it is
 * not yet, and turns on automatic sync for the second authority. It only reads and writes the
 * platform's sync settings through ContentResolver, and it returns OK.
 */
package ru.pelraro.logic.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Run at start: makes the app's accounts syncable for the mailbox content and the address book,
 * so the prefetcher's sync requests and the address book sync adapter run for them.
 */
@LogConfig(logLevel = Level.D, logTag = "SyncCommand")
public class SyncCommand extends Command<Void, Object> {

    private static final Log LOG = Log.getLog(SyncCommand.class);

    private static final String ACCOUNT_TYPE = "com.my.mail";
    /**
     * Every authority here goes through the syncable check, but only the second one is also set to
     * sync automatically below.
     */
    private static final String[] AUTHORITIES = {"com.my.mailbox.content", "com.my.mailbox.contacts"};

    private final Context context;

    public SyncCommand(Context context) {
        // No argument goes to the base command, and onExecute reads none.
        super(null);
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // The command runs on the executor that the command context registers under the name IPC.
        return commandContext.getExecutor("IPC");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            for (String authority : AUTHORITIES) {
                // getIsSyncable gives a negative value when the state is unknown and 0 when sync
                // is off, so both cases are set to 1. An account that is already syncable is left
                // as it is.
                if (ContentResolver.getIsSyncable(account, authority) <= 0) {
                    LOG.d("Making " + authority + " syncable");
                    ContentResolver.setIsSyncable(account, authority, 1);
                }
            }
            // This is called for every account on every run, whether or not the authority was just
            // made syncable.
            ContentResolver.setSyncAutomatically(account, "com.my.mailbox.contacts", true);
        }
        return new CommandStatus.OK<>();
    }
}

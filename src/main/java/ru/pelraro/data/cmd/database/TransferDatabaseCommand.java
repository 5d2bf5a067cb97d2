/*
 * Runs a database shrink as a command on the executor named DATABASE. onExecute builds a
 * DBShrinkHelper around the transfer operation from Params and calls shrink with the database
 * helper and a cancellation check tied to this command's cancelled state. The result is logged and
 * then wrapped as OK or ERROR. Params only carries the helper and the transfer operation into
 * onExecute.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.shrink.CancellationCheck;
import ru.pelraro.logic.shrink.DBShrinkHelper;
import ru.pelraro.logic.shrink.Operation;
import ru.pelraro.logic.shrink.TransferResult;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Shrinks the database: the transfer copies what is kept into a fresh database, which then
 * replaces the old one (DBShrinkHelper). OK on success, else ERROR with the shrink result; a
 * cancelled command stops the transfer between its steps.
 */
@LogConfig(logLevel = Level.D, logTag = "TransferDatabaseCommand")
public class TransferDatabaseCommand extends Command<TransferDatabaseCommand.Params, CommandStatus<?>> {

    private static final Log LOG = Log.getLog(TransferDatabaseCommand.class);

    private final Context context;

    public TransferDatabaseCommand(Context context, Params params) {
        super(params);
        // Only the application context is kept, so a long shrink does not hold on to a
        // shorter-lived context passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    protected CommandStatus<?> onExecute(CommandContext commandContext) {
        DBShrinkHelper.ShrinkResult result = new DBShrinkHelper(context, getParams().getTransfer())
                .shrink(getParams().getDatabaseHelper(), new CancellationCheck() {
                    @Override
                    public boolean isActive() {
                        // isCancelled is read afresh on each check, so a cancel issued while
                        // shrink is running is seen the next time the helper asks.
                        return !isCancelled();
                    }
                });
        LOG.d("Database transfer finished: " + result);
        // Any result other than OK becomes ERROR. Both statuses carry the result itself, so a
        // caller can see which outcome occurred.
        return result == DBShrinkHelper.ShrinkResult.OK
                ? new CommandStatus.OK<>(result) : new CommandStatus.ERROR<>(result);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        // Routes the run to whichever executor the command context has registered under the name
        // DATABASE.
        return commandContext.getExecutor("DATABASE");
    }

    public static class Params {
        private final DatabaseHelper databaseHelper;
        private final Operation<TransferResult, DatabaseHelper> transfer;

        public Params(DatabaseHelper databaseHelper, Operation<TransferResult, DatabaseHelper> transfer) {
            this.databaseHelper = databaseHelper;
            this.transfer = transfer;
        }

        public DatabaseHelper getDatabaseHelper() {
            return databaseHelper;
        }

        public Operation<TransferResult, DatabaseHelper> getTransfer() {
            return transfer;
        }
    }
}

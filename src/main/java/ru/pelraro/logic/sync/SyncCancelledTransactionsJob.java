/*
 * Job whose runs create a CancelledTransactionsCommand, which executes AttachMoneyCancelCommand on
 * the IPC executor and waits for it. The inner status becomes this command's result. Any two
 * instances of the job are equal and share the hash of the fixed name.
 */
package ru.pelraro.logic.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import ru.pelraro.logic.cmd.AttachMoneyCancelCommand;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.Job;

@LogConfig(logLevel = Level.D, logTag = "SyncCancelledTransactionsJob")
public class SyncCancelledTransactionsJob extends Job {

    private static final Log log = Log.getLog(SyncCancelledTransactionsJob.class);

    public SyncCancelledTransactionsJob() {
        super("SyncCancelledTransactionsJob");
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        return new CancelledTransactionsCommand(context);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof SyncCancelledTransactionsJob;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    private static class CancelledTransactionsCommand extends Command {

        private final Context context;

        public CancelledTransactionsCommand(Context context) {
            // Passes null params to Command; the inner command is built from the context alone.
            super(null);
            this.context = context;
        }

        @NonNull
        @Override
        protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
            return commandContext.getCodeExecutor("IPC");
        }

        @Nullable
        @Override
        protected Object onExecute(CommandContext context) {
            return runCancelledTransactions(context);
        }

        @Nullable
        protected CommandStatus<?> runCancelledTransactions(CommandContext context) {
            try {
                Future<?> commandFuture = new AttachMoneyCancelCommand(this.context).execute(context);
                return (CommandStatus<?>) commandFuture.get();
            } catch (InterruptedException | CancellationException | ExecutionException e) {
                log.d("error",e);
            } catch (Throwable t) {
                log.e("Unexpected error", t);
                throw t;
            }

            return null;
        }

    }
}

/*
 * Sync command variant that loads mail items on the executor named SYNC. Its main load is a
 * SmartStatusLoadCommand carrying the batch status command held in its Params. A copy is a new
 * instance sharing the same params and initiator.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Objects;

import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

public class PrefetchSmartCommand extends SyncMailItemsCommand {

    @Override
    public Object copy() {
        return copyCommand();
    }

    public PrefetchSmartCommand(Context context, Params params, RequestInitiator initiator) {
        super(context, params, initiator, false);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(final CommandContext execContext) {
        return execContext.getExecutor("SYNC");
    }

    @Override
    protected AbstractLoadMailsCommand createMainCommand(Context context, LoadMailsParams params, RequestInitiator initiator) {
        // The cast expects getParams() to return the Params this command was built with; the
        // LoadMailsParams argument itself is passed on unchanged.
        return new SmartStatusLoadCommand(context, params, initiator, ((Params)getParams()).getBatchCmd());
    }

    public SyncMailItemsCommand copyCommand() {
        return new PrefetchSmartCommand(getContext(), (Params) getParams(), getInitiator());
    }


    public static class Params extends LoadMailsParams<Long> {

        private final BatchSmartStatusCommand mBatchCmd;

        /**
         * Uses the lastModified constructor, so every boolean switch in the base params is false.
         */
        public Params(MailboxContext mailboxContext, Long folder, int offset, int limit, long lastModified, BatchSmartStatusCommand batchCmd) {
            super(mailboxContext, folder, offset, limit, lastModified);
            mBatchCmd = batchCmd;
        }

        public BatchSmartStatusCommand getBatchCmd() {
            return mBatchCmd;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // The batch command joins equality, so two prefetches that differ only in their batch
            // command are not equal.
            return Objects.equals(mBatchCmd, params.mBatchCmd);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), mBatchCmd);
        }
    }
}

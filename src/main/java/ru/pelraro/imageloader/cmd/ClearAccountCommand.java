/*
 * Clears a BitmapPool and deletes the stored image parameter rows of one account, on the CACHE_IO
 * executor. The pool and the account are packed into a Params object that serves as the command
 * parameter. Execution calls clear and then flush on the pool, and only after that deletes the
 * rows and returns an OK status.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Command to clear all images for the account
 */
public class ClearAccountCommand extends Command {

    private final Context context;

    public ClearAccountCommand(Context context, @NonNull BitmapPool cache, @Nullable String account) {
        super(new Params(account, cache));
        // The result is NOT_EXECUTED from construction, before onExecute returns any status.
        setResult(new CommandStatus.NOT_EXECUTED());
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("CACHE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return clearAccount(commandContext);
    }

    @Nullable
    protected CommandStatus clearAccount(CommandContext commandContext) {
        ((Params) getParams()).cache.clear();
        try {
            ((Params) getParams()).cache.flush();
        } catch (IOException e) {
            // A flush failure is rethrown unchecked, so the row deletion below is skipped and no
            // OK status is produced.
            throw new RuntimeException(e);
        }
        deleteAccountRows();
        return new CommandStatus.OK();
    }

    private void deleteAccountRows() {
        // Rows are matched by the account column, and the account is bound through the placeholder
        // rather than written into the clause.
        ImageParametersTable.getStorage(context).delete(
                "account = ?",
                new String[]{((Params) getParams()).account});
    }

    public static class Params {
        private final String account;
        private final BitmapPool cache;

        public Params(String account, BitmapPool cache) {
            this.account = account;
            this.cache = cache;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Params params = (Params) o;

            // The account may be null and is compared null-safely. The cache is dereferenced
            // directly, so equals and hashCode need a non-null pool, as the command's constructor
            // declares.
            if (account != null ? !account.equals(params.account) : params.account != null) {
                return false;
            }
            return cache.equals(params.cache);
        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            result = 31 * result + cache.hashCode();
            return result;
        }
    }
}

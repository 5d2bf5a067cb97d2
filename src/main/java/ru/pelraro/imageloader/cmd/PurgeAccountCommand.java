/*
 * Deletes the image parameter rows of one account whose entry the given BitmapPool no longer
 * holds, on the CACHE_IO executor. It first loads every row of the account into ImageParameters
 * objects. It then checks each table id against the pool and deletes, one at a time, the rows the
 * pool lacks. The result is the total number of rows deleted.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersResolver;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Command to purge records on removed files
 */
public class PurgeAccountCommand extends Command {
    private final Context context;

    public PurgeAccountCommand(Context context, Params params) {
        super(params);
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
        return purgeAccount(commandContext);
    }

    @Nullable
    protected Integer purgeAccount(CommandContext commandContext) {
        // All rows are read and the cursor is closed before any deletion starts, so no delete runs
        // while the query cursor is open.
        List<ImageParameters> infos = loadAccountInfos(((Params) getParams()).account);
        context.getContentResolver();
        ImageParametersResolver delegate = ImageParametersTable.getStorage(context);
        int deleted = 0;

        for (ImageParameters info : infos) {
            // Example: if an account has three rows and the pool holds the table id of one, two
            // deletes run, and the command returns 2 when each removes one row.
            if (!((Params) getParams()).cache.contains(info.getTableId())) {
                // Each delete is addressed by the row's table id alone, with no selection or
                // arguments.
                int rowsDeleted = delegate.delete(
                        info.getTableId(),
                        null,
                        null);
                deleted += rowsDeleted;
            }
        }

        return deleted;
    }

    private List<ImageParameters> loadAccountInfos(String account) {
        List<ImageParameters> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = ImageParametersTable.getStorage(context).query(
                    null,
                    "account = ?",
                    new String[]{account},
                    null);

            if (c != null && c.moveToFirst()) {
                // moveToFirst has already placed the cursor on the first row, so the do-while
                // reads that row before advancing. An empty result skips the loop and returns an
                // empty list.
                do {
                    ImageParameters info = ImageParametersTable.fromCursor(c, context);
                    result.add(info);

                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    public static class Params {
        private final BitmapPool cache;
        private final String account;

        /**
         * The account may be null. equals and hashCode treat two null accounts as equal.
         */
        public Params(@NonNull BitmapPool cache, @Nullable String account) {
            this.cache = cache;
            this.account = account;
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

            if (!cache.equals(params.cache)) {
                return false;
            }
            return account != null ? account.equals(params.account) : params.account == null;

        }

        @Override
        public int hashCode() {
            int result = cache.hashCode();
            result = 31 * result + (account != null ? account.hashCode() : 0);
            return result;
        }
    }
}

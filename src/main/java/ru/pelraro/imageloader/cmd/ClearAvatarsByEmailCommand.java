/*
 * Runs on the cache I/O executor and clears all avatars for one email. The records whose
 * avatar_email matches are read into a list and the cursor is closed. Each record is then handed
 * to the cache carried in the params. Last, a single delete removes the rows, using the same
 * selection. The params pair the email with the pool and define equality over both, so two
 * commands for the same email and pool compare equal. The result is always OK, even when nothing
 * matched.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Command to clear the avatars shown for one email: the cache forgets each of its images and
 * deletes the files, then the records go. A null email is bound as the argument of "=?" and so
 * matches no record.
 */
public class ClearAvatarsByEmailCommand extends Command {
    private final Context context;

    public ClearAvatarsByEmailCommand(Context context, ClearEmailParams params) {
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
        return clearAvatars(commandContext);
    }

    @Nullable
    protected CommandStatus clearAvatars(CommandContext commandContext) {
        ClearEmailParams params = (ClearEmailParams) getParams();
        // One array serves both the query and the delete, so both use the same selection and
        // argument.
        String[] selectionArgs = new String[]{params.getEmail()};
        for (ImageParameters info : loadInfos(selectionArgs)) {
            // Every record reaches the cache before any row is deleted.
            params.getCache().add(info);
        }
        // The delete goes by email in one statement, not by each table id. Its row count is not
        // used.
        ImageParametersTable.getStorage(context).delete("avatar_email = ?", selectionArgs);
        return new CommandStatus.OK();
    }

    /**
     * Reads the matching records in full and closes the cursor in finally, so the caller works on
     * a plain list.
     */
    private List<ImageParameters> loadInfos(String[] selectionArgs) {
        List<ImageParameters> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = ImageParametersTable.getStorage(context).query(null, "avatar_email = ?", selectionArgs, null);
            if (c != null) {
                while (c.moveToNext()) {
                    result.add(ImageParametersTable.fromCursor(c, context));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public static class ClearEmailParams {
        private final String email;
        private final BitmapPool cache;

        public ClearEmailParams(@Nullable String email, @NonNull BitmapPool cache) {
            this.email = email;
            this.cache = cache;
        }

        @Nullable
        public String getEmail() {
            return email;
        }

        public BitmapPool getCache() {
            return cache;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ClearEmailParams params = (ClearEmailParams) o;

            // Two null emails count as equal; a null and a non-null email do not.
            if (email != null ? !email.equals(params.email) : params.email != null) {
                return false;
            }
            // Beyond the email, equal params also need pools that are equal by the pool's own
            // equals.
            return cache.equals(params.cache);
        }

        @Override
        public int hashCode() {
            // Combines the email hash, 0 for null, with the pool hash by the factor 31. It uses
            // the same two fields as equals, so the two stay consistent.
            int result = email != null ? email.hashCode() : 0;
            result = 31 * result + cache.hashCode();
            return result;
        }
    }
}

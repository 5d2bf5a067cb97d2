/*
 * Runs on the CACHE_IO executor and returns OK after two steps that must stay in order. Old rows
 * are read and passed to the pool before they are deleted, and only then is the new image put.
 * Params supplies the pool, file storage, file and ImageParameters, and the account and email are
 * read from that ImageParameters. buildSelection and buildSelectionArgs must agree on how many
 * placeholders are bound.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Command to update avatar images with same emails. Records with the same avatar
 * email and account are handed to the cache and removed, then the given image is stored.
 */
public class UpdateAvatarCacheCommand extends Command {
    private final Context context;

    public UpdateAvatarCacheCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    private Context getContext() {
        return context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("CACHE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return updateAvatarCache(commandContext);
    }

    @Nullable
    protected CommandStatus updateAvatarCache(CommandContext commandContext) {
        updateCacheRecords();
        saveAvatarCache();
        return new CommandStatus.OK();
    }

    private void updateCacheRecords() {
        String selection = buildSelection();
        String[] selectionArgs = buildSelectionArgs();
        // A null projection fetches every column for fromCursor.
        Cursor c = ImageParametersTable.getStorage(context).query(
                null,
                selection,
                selectionArgs,
                null);

        if (c != null) {
            // A fresh cursor sits before the first row, so moveToNext alone visits every row. When
            // nothing matches, add is never called.
            while (c.moveToNext()) {
                ImageParameters info = ImageParametersTable.fromCursor(
                        c, getContext());
                ((Params) getParams()).getCache().add(info);
            }
            c.close();
        }
        // The selection and arguments are rebuilt from the same Params, so they match the query
        // above unless the info object changed in between.
        ImageParametersTable.getStorage(context).delete(buildSelection(), buildSelectionArgs());
    }

    protected String buildSelection() {
        // An empty or null account becomes IS NULL with no placeholder, since account = NULL is
        // never true in SQL. Any other account adds a second placeholder.
        return "avatar_email=? AND account"
                + (TextUtils.isEmpty(((Params) getParams()).getAccount()) ? " IS NULL" : "=?");
    }

    protected String[] buildSelectionArgs() {
        List<String> result = new ArrayList<>();
        // Example: with an account set, the array is {email, account}, two values for the two
        // placeholders. With an empty account, it is {email} alone.
        result.add(((Params) getParams()).getEmail());

        if (!TextUtils.isEmpty(((Params) getParams()).getAccount())) {
            result.add(((Params) getParams()).getAccount());
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * This must follow updateCacheRecords, or the delete there would remove any row that put
     * writes for the same email and account.
     */
    private void saveAvatarCache() {
        ((Params) getParams()).getCache().put(
                ((Params) getParams()).getInfo(),
                ((Params) getParams()).getFileStorage(),
                getContext(),
                ((Params) getParams()).getFile());
    }

    public static class Params {
        private final FileStorage fileStorage;
        private final ImageParameters info;
        private final File file;
        private final BitmapPool cache;

        /**
         * fileStorage, info and cache must be non-null because equals and hashCode dereference
         * them directly. file may be null and is compared null-safely.
         */
        public Params(@NonNull FileStorage fileStorage, @NonNull ImageParameters info, @Nullable File file, @NonNull BitmapPool cache) {
            this.fileStorage = fileStorage;
            this.info = info;
            this.file = file;
            this.cache = cache;
        }


        public File getFile() {
            return file;
        }

        public ImageParameters getInfo() {
            return info;
        }

        public FileStorage getFileStorage() {
            return fileStorage;
        }

        /**
         * The account is read from info on each call rather than stored, so the selection reflects
         * the info's current account.
         */
        @Nullable
        public String getAccount() {
            return info.getAccount();
        }

        public String getEmail() {
            return info.getAvatarEmail();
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

            Params params = (Params) o;

            if (!fileStorage.equals(params.fileStorage)) {
                return false;
            }
            if (!info.equals(params.info)) {
                return false;
            }
            if (file != null ? !file.equals(params.file) : params.file != null) {
                return false;
            }
            return cache.equals(params.cache);

        }

        @Override
        public int hashCode() {
            int result = fileStorage.hashCode();
            result = 31 * result + info.hashCode();
            result = 31 * result + (file != null ? file.hashCode() : 0);
            result = 31 * result + cache.hashCode();
            return result;
        }
    }

}

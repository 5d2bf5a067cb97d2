/*
 * Runs on the cache I/O executor with the pool as its params. It first reads every expired record
 * into a list and closes the cursor. Then it walks that list: a record whose table id the pool
 * holds goes to the pool and its row is deleted by table id. Records the pool does not hold are
 * left in the table however old they are.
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

/**
 * Command to drop the expired images of a cache: each record whose expiry has passed and whose
 * image this pool holds is handed to the pool, which forgets the image and deletes its file, and
 * the record is deleted. Returns how many records went.
 */
public class CleanupCacheCommand extends Command {
    private final Context context;

    public CleanupCacheCommand(Context context, @NonNull BitmapPool cache) {
        super(cache);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // Uses the same CACHE_IO executor as the other cache commands in this package.
        return context.getExecutor("CACHE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return cleanup(commandContext);
    }

    @Nullable
    protected Integer cleanup(CommandContext commandContext) {
        BitmapPool cache = (BitmapPool) getParams();
        int deleted = 0;
        for (ImageParameters info : loadExpired()) {
            // Only records the pool holds are handed on and deleted, so the count leaves out
            // records of images the pool never had.
            if (cache.contains(info.getTableId())) {
                cache.add(info);
                // delete gives the number of rows removed for this table id, so the sum counts
                // records rather than files.
                deleted += ImageParametersTable.getStorage(context).delete(info.getTableId(), null, null);
            }
        }
        return deleted;
    }

    /**
     * Reads every expired record before anything is deleted, so the deletes never change the
     * cursor being read.
     */
    private List<ImageParameters> loadExpired() {
        List<ImageParameters> result = new ArrayList<>();
        Cursor c = null;
        try {
            // The test is strict. With currentTimeMillis at 1000, a record whose expired_date is
            // 999 is picked up and one at 1000 is not yet.
            c = ImageParametersTable.getStorage(context).query(
                    null,
                    "expired_date < ?",
                    new String[]{String.valueOf(System.currentTimeMillis())},
                    null);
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
}

/*
 * Runs on the cache I/O executor with a cache key as params. It asks the key's pool for the file
 * of the key. When that file is absent it returns null; otherwise it decodes the whole file. The
 * result pairs the bitmap, which is null when decoding failed, with its file. An out-of-memory
 * during decoding is rethrown as a memory error built from the file details and the size settings.
 */
package ru.pelraro.imageloader.cmd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

import ru.pelraro.imageloader.CacheKey;
import ru.pelraro.imageloader.DecodeBitmapFileMemoryError;
import ru.pelraro.imageloader.SizedEntry;
import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Command to read an image from the disk cache: decodes the file the pool keeps for the key.
 * Returns null when the pool has no file for the key. A file that does not decode comes back as an
 * invalid entry and is deleted, so the next load downloads the image again.
 */
@LogConfig(logLevel = Level.D, logTag = "DecodeBitmapCommand")
public class DecodeBitmapCommand extends Command<CacheKey<BitmapPool>, BitmapPool.CachedImage> {

    private static final Log LOG = Log.getLog(DecodeBitmapCommand.class);

    private final SizedEntry settings;

    public DecodeBitmapCommand(CacheKey<BitmapPool> key, SizedEntry settings) {
        super(key);
        this.settings = settings;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("CACHE_IO");
    }

    @Nullable
    @Override
    protected BitmapPool.CachedImage onExecute(CommandContext commandContext) {
        // The exists check below, not this lookup, decides whether the key counts as cached.
        File file = getParams().getCache().fileFor(getParams().getKey());
        if (!file.exists()) {
            return null;
        }
        try {
            // No BitmapFactory.Options are passed, so the image is decoded at its full stored size
            // with default settings.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                LOG.w("Unable to decode cached image " + file);
                if (!file.delete()) {
                    LOG.w("Unable to delete " + file);
                }
            }
            // Also returned when decoding failed, with a null bitmap. So a broken file is told
            // apart from a missing one, which gives null.
            return new BitmapPool.CachedImage(bitmap, file);
        } catch (OutOfMemoryError e) {
            // The settings passed at construction go into the thrown error together with the file
            // details.
            throw new DecodeBitmapFileMemoryError.MemoryErrorBuilder(e).appendFileInfo(file).build(settings);
        }
    }
}

/*
 * Puts a downloaded image into the bitmap pool as a command on the CACHE_IO executor. Its params
 * carry everything the pool needs, and the command itself holds only the Android context. The
 * pool's put is the single step of its run.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

import ru.pelraro.filemanager.drawable.FileStorage;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Command to store a downloaded image in the cache: the pool keeps it in memory and writes its
 * file, from the downloaded file when that still exists.
 */
public class SaveBitmapToCacheCommand extends Command {
    private final Context context;

    public SaveBitmapToCacheCommand(Context context, SaveBitmapParams params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        // The parameter named context here is the CommandContext, not the Android context field,
        // which this method leaves alone.
        return context.getExecutor("CACHE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return saveToCache(commandContext);
    }

    @Nullable
    protected CommandStatus saveToCache(CommandContext commandContext) {
        // The constructor takes only SaveBitmapParams, so this cast holds for what it passed to
        // super.
        SaveBitmapParams params = (SaveBitmapParams) getParams();
        params.getCache().put(params.getInfo(), params.getFileStorage(), context, params.getFile());
        // OK is returned whenever put returns; an exception from put leaves before this line.
        return new CommandStatus.OK();
    }

    /**
     * The image, its file storage, its downloaded file and the pool, as UpdateAvatarCacheCommand
     * takes them.
     */
    public static class SaveBitmapParams extends UpdateAvatarCacheCommand.Params {

        public SaveBitmapParams(@NonNull ImageParameters info, @NonNull FileStorage fileStorage, @Nullable File file, @NonNull BitmapPool cache) {
            super(fileStorage, info, file, cache);
        }
    }
}

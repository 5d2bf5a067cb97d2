/*
 * Clears every image in the given BitmapPool by calling its clearAll with the stored Context, on
 * the executor that the command context registers under CACHE_IO. The pool travels as the
 * command's parameter and is cast back from it when the command runs. The command returns null.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.imageloader.cache.BitmapPool;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Command to clear cached images.
 */
public class CacheClearCommand extends Command {
    private final Context context;

    public CacheClearCommand(Context context, @NonNull BitmapPool cache) {
        super(cache);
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
        return clearCache(commandContext);
    }

    @Nullable
    protected Void clearCache(CommandContext commandContext) {
        ((BitmapPool) getParams()).clearAll(context);
        return null;
    }

}

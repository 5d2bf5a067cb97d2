/*
 * Saves one ImageParameters record through ImageParametersTable.saveParameters, using the stored
 * Context, on the CACHE_IO executor. The record is the command's parameter, and the command
 * returns null.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Command to store cache meta information for the concrete image
 */
public class StoreCacheInfoCommand extends Command {

    private final Context context;

    public StoreCacheInfoCommand(ImageParameters params, Context context) {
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
        return storeCacheInfo(commandContext);
    }

    @Nullable
    protected Void storeCacheInfo(CommandContext commandContext) {
        // The parameter is cast back to ImageParameters, the only type the constructor accepts, so
        // no other value reaches this cast.
        ImageParametersTable.saveParameters(context, (ImageParameters) getParams());
        return null;
    }

}

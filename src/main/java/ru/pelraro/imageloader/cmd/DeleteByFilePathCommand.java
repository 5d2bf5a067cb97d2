/*
 * Runs on the cache I/O executor and deletes every cache record whose _data column equals the
 * given path, passing the path as a bound argument.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Command to delete the cache records that point at a file path; returns how many rows went.
 */
public class DeleteByFilePathCommand extends Command {
    private final Context context;

    public DeleteByFilePathCommand(Context context, String path) {
        super(path);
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
        return deleteByPath(commandContext);
    }

    @Nullable
    protected Integer deleteByPath(CommandContext commandContext) {
        // Returns the storage's row count, 0 when no record has that path. The file at the path is
        // not touched by this command.
        return ImageParametersTable.getStorage(context).delete("_data = ?", new String[]{(String) getParams()});
    }
}

/*
 * Runs on the "FILE_IO" executor and removes the file at the path given as params. A file that is
 * already missing counts as success, so running the command twice never turns into an error.
 */
package ru.pelraro.data.cmd.server;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Deletes one local file by its path (the avatar source once it is uploaded): OK when the file is
 * gone, ERROR when it could not be deleted.
 */
public class DeleteFileCommand extends Command<String, CommandStatus<?>> {

    public DeleteFileCommand(String filePath) {
        super(filePath);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected CommandStatus<?> onExecute(CommandContext context) {
        File file = new File(getParams());
        // The order matters: a missing file short-circuits to OK without calling delete, and only
        // a failed delete of an existing file reaches ERROR.
        if (!file.exists() || file.delete()) {
            return new CommandStatus.OK<>();
        }
        return new CommandStatus.ERROR<>();
    }
}

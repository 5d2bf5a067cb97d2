/*
 * Deletes every file in the set passed as the command's parameters, on the executor registered as
 * CACHE_IO, and reports OK once the loop ends.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Set;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.FileUtils;

public class DeleteFilesCommand extends Command {

    public DeleteFilesCommand(Set<File> params) {
        super(params);
        // A NOT_EXECUTED status is set as the result at construction, before any execution.
        setResult(new CommandStatus.NOT_EXECUTED<>());
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext contextProvider) {
        return contextProvider.getExecutor("CACHE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return deleteFiles(commandContext);
    }

    @Nullable
    protected CommandStatus deleteFiles(CommandContext context) {
        for(File file : (Set<File>) getParams()) {
            FileUtils.deleteFile(file);
        }
        // OK comes back whatever each deleteFile call did, because its outcome is never examined.
        return new CommandStatus.OK<>();
    }
}

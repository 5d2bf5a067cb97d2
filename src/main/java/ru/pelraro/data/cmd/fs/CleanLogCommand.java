/*
 * Clears the contents of a log folder on the "FILE_IO" executor, creating the folder first if it
 * is missing. It returns ERROR with the cause on any I/O failure, otherwise OK.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "CleanLogCommand", logLevel = Level.D)
public class CleanLogCommand extends Command {

    private final File folder;

    public CleanLogCommand(File folder) {
        super(CleanLogCommand.class);
        this.folder = folder;
    }

    @Override
    protected Object onExecute(CommandContext cxt) {
        return cleanLog(cxt);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext cxt) {
        return cxt.getExecutor("FILE_IO");
    }

    protected CommandStatus<?> cleanLog(CommandContext cxt) {
        // Log.commit() runs before anything in the folder is listed or deleted.
        Log.commit();

        try {
            // createDirIfNotExists returns the folder, so the listing is taken from a folder that
            // exists at this point.
            File[] files = FileUtils.createDirIfNotExists(folder).listFiles();
            for (File f : files) {
                FileUtils.deleteRecursive(f);
            }
        } catch (IOException e) {
            return new CommandStatus.ERROR<>(e);
        }

        return new CommandStatus.OK<>();
    }
}

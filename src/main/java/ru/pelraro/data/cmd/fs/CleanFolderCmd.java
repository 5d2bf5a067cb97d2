/*
 * Empties a folder by deleting each child recursively, but keeps the folder itself. It runs on the
 * "CACHE_IO" executor and reports OK, or ERROR on the first child that fails.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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

@LogConfig(logTag = "CleanFolderCmd", logLevel = Level.D)
public class CleanFolderCmd extends Command {

    private static final Log LOG = Log.getLog(CleanFolderCmd.class);

    public CleanFolderCmd(@NonNull File folder) {
        super(folder);
        // Until the command runs, its result reads as NOT_EXECUTED.
        setResult(new CommandStatus.NOT_EXECUTED());
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext cxt) {
        return cxt.getExecutor("CACHE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext cxt) {
        return cleanFolder(cxt);
    }

    @Nullable
    protected CommandStatus cleanFolder(CommandContext cxt) {
        File folder = (File) getParams();
        File[] children = folder.listFiles();
        // listFiles returns null for a missing path or a non-directory; that case is logged as
        // empty and still returns OK.
        if (children != null && children.length > 0) {
            LOG.d("Folder's children count: " + children.length);
            try {
                int counter = 0;
                for (File child : children) {
                    FileUtils.deleteRecursive(child);
                    counter++;
                }
                LOG.d("Folder has been cleaned! Children removed: " + counter);
            } catch (IOException e) {
                LOG.e("Unable to clean folder", e);
                return new CommandStatus.ERROR();
            }
        } else {
            LOG.d("Given folder is empty! Returning");
        }
        return new CommandStatus.OK();
    }

}

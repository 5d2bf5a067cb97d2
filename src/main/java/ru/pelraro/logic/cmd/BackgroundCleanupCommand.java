/*
 * Walks the app cache directory on the FILE_IO executor and deletes every file older than a day.
 * The result reports how many files were deleted.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Deletes the temporary files the app left in its cache directory more than a day ago.
 */
@LogConfig(logLevel = Level.D, logTag = "BackgroundCleanupCommand")
public class BackgroundCleanupCommand extends Command<Void, CommandStatus<Integer>> {

    private static final Log log = Log.getLog(BackgroundCleanupCommand.class);
    /**
     * 24 hours: 86,400,000 ms.
     */
    private static final long MAX_AGE_MILLIS = 24L * 60L * 60L * 1000L;

    private final Context context;

    public BackgroundCleanupCommand(Context context) {
        super(null);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("FILE_IO");
    }

    @Override
    protected CommandStatus<Integer> onExecute(CommandContext commandContext) {
        // The cutoff is now minus a day: at now = 100,000,000 ms, files last modified before
        // 13,600,000 ms are deleted.
        int deleted = deleteOld(context.getCacheDir(), System.currentTimeMillis() - MAX_AGE_MILLIS);
        log.d("Deleted " + deleted + " cached files");
        return new CommandStatus.OK<>(deleted);
    }

    private int deleteOld(File dir, long before) {
        File[] files = dir.listFiles();
        // listFiles returns null for a path that is no directory or cannot be read, which counts
        // as nothing deleted.
        if (files == null) {
            return 0;
        }
        int deleted = 0;
        for (File file : files) {
            // Subdirectories are entered but never removed themselves, even when emptied.
            if (file.isDirectory()) {
                deleted += deleteOld(file, before);
            } else if (file.lastModified() < before && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }
}

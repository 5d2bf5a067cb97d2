/*
 * Runs on the file I/O executor with a list of logins as params. For each login it asks the app
 * file store for the account cache directory, lists it, and deletes each regular file found.
 * Subdirectories and their contents are left alone, and a directory that cannot be listed is
 * skipped. A file that will not delete is logged and not counted.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Command to delete the cached image files of the given accounts; their records stay until a
 * purge finds the images gone. The result carries how many files were deleted.
 */
@LogConfig(logLevel = Level.D, logTag = "DeleteAccountAvatarsCommand")
public class DeleteAccountAvatarsCommand extends Command {

    private static final Log LOG = Log.getLog(DeleteAccountAvatarsCommand.class);

    private final Context context;

    public DeleteAccountAvatarsCommand(Context context, List<String> logins) {
        super(logins);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("FILE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return deleteAvatars(commandContext);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    protected CommandStatus deleteAvatars(CommandContext commandContext) {
        int deleted = 0;
        for (String login : (List<String>) getParams()) {
            // listFiles gives null when the path is not a directory or cannot be read. The check
            // below skips that login instead of failing the whole command.
            File[] files = AppFileStore.getInstance(context).getAccountCacheDir(login).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // Only plain files are removed, since deleting a directory would need its contents
                // deleted first.
                if (!file.isFile()) {
                    continue;
                }
                if (file.delete()) {
                    deleted++;
                } else {
                    LOG.w("Unable to delete " + file);
                }
            }
        }
        // OK carries the total for all logins together; an empty list gives 0.
        return new CommandStatus.OK<>(deleted);
    }
}

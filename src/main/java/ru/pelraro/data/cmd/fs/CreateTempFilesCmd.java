/*
 * Prepares File handles for the given names inside the app cache folder, removing any old file
 * with the same name. It does not create the new files. On success the result is OK holding a map
 * from each name to its File; any I/O error gives ERROR with the cause.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.AppFileStore;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

public class CreateTempFilesCmd extends Command {

    private final AppFileStore cacheDirProvider;

    @Nullable
    @Override
    protected Object onExecute(CommandContext cxt) {
        return createTempFiles(cxt);
    }

    public CreateTempFilesCmd(Context context, List<String> filenames) {
        super(filenames);
        cacheDirProvider = Locator.from(context).locate(AppFileStore.class);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext cxt) {
        return cxt.getExecutor("FILE_IO");
    }

    @Nullable
    protected CommandStatus<?> createTempFiles(CommandContext cxt) {
        Map<String, File> files = new HashMap<>();
        try {
            File cacheDir = cacheDirProvider.getCacheDir();
            // The cache folder is created first so that the returned paths point into a folder
            // that exists.
            FileUtils.createDirIfNotExists(cacheDir);
            for (String filename : (List<String>) getParams()) {
                // If a name repeats, the map holds one entry for it, and the old file is checked
                // once per occurrence.
                files.put(filename, createTempFile(cacheDir, filename));
            }
            return new CommandStatus.OK<>(files);
        } catch (IOException e) {
            return new CommandStatus.ERROR<>(e);
        }
    }

    private File createTempFile(File dir, String detailsFilename) throws IOException {
        File file = new File(dir, detailsFilename);
        // A leftover file that cannot be deleted fails the whole command rather than handing back
        // a path to stale content.
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete previously created temp file " + detailsFilename);
        }
        return file;
    }


}

/*
 * Zips the app's files directory and databases directory into one archive on the FILE_IO executor.
 * Entries keep their paths under files/ or databases/, subdirectories included. Any IOException
 * ends the run with ERROR; otherwise the result is OK with the archive file.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Packs the app's private files and databases into a zip of the given name in the app's cache
 * directory, for a report; the result holds the zip file.
 */
@LogConfig(logLevel = Level.D, logTag = "CreateDebugArchiveCommand")
public class CreateDebugArchiveCommand extends Command<String, CommandStatus<File>> {

    private static final Log log = Log.getLog(CreateDebugArchiveCommand.class);

    private final Context context;

    public CreateDebugArchiveCommand(Context context, String zipName) {
        super(zipName);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("FILE_IO");
    }

    @Override
    protected CommandStatus<File> onExecute(CommandContext commandContext) {
        // An existing file of that name in the cache directory is overwritten.
        File archive = new File(context.getCacheDir(), getParams());
        // try-with-resources closes the zip, writing its central directory, on both success and
        // failure.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            addAll(zip, context.getFilesDir(), "files/");
            // Only the parent of this path is used, the directory that holds the app's databases;
            // the named file need not exist.
            File databases = context.getDatabasePath("x").getParentFile();
            if (databases != null) {
                addAll(zip, databases, "databases/");
            }
        } catch (IOException e) {
            log.e("Unable to create debug archive", e);
            return new CommandStatus.ERROR<>();
        }
        return new CommandStatus.OK<>(archive);
    }

    private void addAll(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // A missing or unreadable directory adds nothing.
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            // Checked before each file: a cancelled run stops adding entries, and what was already
            // added is still closed into an OK archive.
            if (isCancelled()) {
                return;
            }
            if (file.isDirectory()) {
                // For example, a nested folder a/b under the files directory becomes entries
                // prefixed files/a/b/.
                addAll(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, read);
                    }
                }
                zip.closeEntry();
            }
        }
    }
}

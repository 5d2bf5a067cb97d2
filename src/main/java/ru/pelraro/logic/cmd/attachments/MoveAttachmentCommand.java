/*
 * Copies an attachment file into a chosen directory and registers the copy with the system
 * DownloadManager, running on the FILE_IO executor. A name already taken in the directory gets an
 * index suffix. The final path must resolve inside the directory, and the copy must succeed before
 * an OK status carrying the new file is returned. Every failure ends as an ERROR status, some of
 * them carrying the file that was created. I/O exceptions are logged and also turned into ERROR.
 */
package ru.pelraro.logic.cmd.attachments;

import android.app.DownloadManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.safeutils.BaseRequestImpl;

@LogConfig(logLevel = Level.D, logTag = "MoveAttachCommand")
public class MoveAttachmentCommand extends Command<MoveAttachmentCommand.Params, CommandStatus<File>> {

    private static final Log log = Log.getLog(MoveAttachmentCommand.class);

    private final Context context;

    public MoveAttachmentCommand(Context context, Params params) {
        super(params);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getExecutor("FILE_IO");
    }

    @Override
    protected CommandStatus<File> onExecute(CommandContext commandContext) {
        return moveAttachment(commandContext);
    }

    protected CommandStatus<File> moveAttachment(CommandContext commandContext) {
        // A null directory fails at once, before any file access.
        if (getParams().directory != null) {
            try {
                return moveFile();
            } catch (IOException e) {
                log.d("error", e);
                return new CommandStatus.ERROR<>();
            }
        } else {
            return new CommandStatus.ERROR<>();
        }
    }

    private CommandStatus<File> moveFile() throws IOException {
        // The source must be non-null and exist; otherwise the result is ERROR with no file.
        if ((getParams().sourceFile != null && getParams().sourceFile.exists())) {
            File directory = new File(getParams().directory);
            // A missing directory is created along with its parents. An existing path that is not
            // a directory fails.
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    return new CommandStatus.ERROR<>();
                }
            } else if (!directory.isDirectory()) {
                return new CommandStatus.ERROR<>();
            }
            File attachFile = new File(getParams().directory, getParams().fileName);
            // Collisions are resolved by trying suffixes 1, 2, 3 and so on through
            // AttachmentHelper.addIndexSuffix. The loop ends only when it reaches a name that
            // doesn't exist yet.
            int index = 1;
            while (attachFile.exists()) {
                attachFile = new File(getParams().directory, AttachmentHelper.addIndexSuffix(getParams().fileName, index));
                index++;
            }
            // Canonical paths are compared, so a file name whose separators or '..' segments lead
            // out of the directory is rejected before anything is written.
            if (!isInsideDirectory(directory, attachFile)) {
                log.d("File is outside of target directory: " + attachFile.getName());
                return new CommandStatus.ERROR<>();
            }
            // createNewFile reserves the name. If it returns false, for instance because the name
            // appeared after the exists check, the ERROR status carries the file.
            if (!attachFile.createNewFile()) {
                log.d("Cannot create file: " + attachFile.getName());
                return new CommandStatus.ERROR<>(attachFile);
            }
            if (FileUtils.copyFile(getParams().sourceFile, attachFile)) {
                // Registering with the downloads provider is best-effort: any error yields -1,
                // which is only logged, and the copy still counts as OK.
                long systemDownloadsId = new BaseRequestImpl<Long, File>(attachFile) {
                    @Override
                    protected Long executeRequest(File data) {
                        return addToSystemDownloads(data);
                    }
                }.onErrorReturn(-1L).execute();
                log.d("Added " + getParams().fileName + " to system provider " + systemDownloadsId);
                return new CommandStatus.OK<>(attachFile);
            } else {
                log.d("Cannot copy file: " + attachFile.getName());
                return new CommandStatus.ERROR<>(attachFile);
            }
        } else {
            return new CommandStatus.ERROR<>();
        }
    }

    public Context getContext() {
        return context;
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        // The trailing separator stops a sibling with a longer name from matching. With base
        // /sdcard/Download, the path /sdcard/Downloads/a.txt is rejected while
        // /sdcard/Download/a.txt passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    private long addToSystemDownloads(File file) {
        // addCompletedDownload uses the file name as both title and description, marks the file as
        // scannable by the media scanner and shows a notification. It returns the id of the new
        // downloads entry.
        DownloadManager systemDownloads = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        String mimeType = FileUtils.getMimeType(file, false, MimeTypeMap.getSingleton());
        log.d(String.format("add name: %s mime: %s path: %s len: %d", file.getName(), mimeType, file.getAbsolutePath(), file.length()));
        return systemDownloads.addCompletedDownload(file.getName(), file.getName(), true,
                mimeType, file.getAbsolutePath(), file.length(), true);
    }

    public static class Params {
        private final String fileName;
        private final String directory;
        private final File sourceFile;

        public Params(String fileName, String directory, File sourceFile) {
            this.fileName = fileName;
            this.directory = directory;
            this.sourceFile = sourceFile;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Params)) {
                return false;
            }

            Params params = (Params) o;

            // Each field is compared null-tolerantly: two nulls are equal, and null against
            // non-null is not.
            if (sourceFile != null ? !sourceFile.equals(params.sourceFile) : params.sourceFile != null) {
                return false;
            }
            if (directory != null ? !directory.equals(params.directory) : params.directory != null) {
                return false;
            }
            if (fileName != null ? !fileName.equals(params.fileName) : params.fileName != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares, with the multiplier 31, so
            // equal Params get equal hashes.
            int result = fileName != null ? fileName.hashCode() : 0;
            result = 31 * result + (directory != null ? directory.hashCode() : 0);
            result = 31 * result + (sourceFile != null ? sourceFile.hashCode() : 0);
            return result;
        }
    }
}

/*
 * Base for the file-cleaning commands, which run on the "FILE_IO" executor and return an Integer.
 * deleteFile removes one file, then deleteEmptyParents climbs the folder tree and removes each
 * parent that the params' acceptor allows and that lists no entries through the params' filename
 * filter. CleanParams carries that acceptor and filter for every subclass.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.util.log.Log;

public abstract class FileCleanCommand<T extends FileCleanCommand.CleanParams> extends Command<T, Integer> {
    private static final Log LOG = Log.getLog(FileCleanCommand.class);

    public FileCleanCommand(T param) {
        super(param);
    }

    @Override
    @NonNull
    protected CodeExecutor selectCodeExecutor(CommandContext cxt) {
        return cxt.getExecutor("FILE_IO");
    }

    /**
     * Returns true only if the file existed, was deleted, and the parent cleanup threw nothing. If
     * the cleanup fails, the file is already gone but false is returned.
     */
    protected boolean deleteFile(File file) {
        if (file.exists() && file.delete()) {
            LOG.i("File " + file.getAbsolutePath() + " is deleted");
            try {
                deleteEmptyParents(file.getParentFile());
                return true;
            } catch (IOException e) {
                LOG.e("Cant delete file " + file.getAbsolutePath(), e);
            }
        }
        return false;
    }

    private void deleteEmptyParents(File filesDir) throws IOException {
        // The climb stops at the first path that is not a directory, is rejected by the acceptor,
        // or still holds entries.
        if (filesDir.isDirectory() && getParams().getFileAcceptor().accept(filesDir)) {
            // A null filter lists every entry, so a folder then counts as empty only if it truly
            // has no entries.
            final File[] files = filesDir.listFiles(getParams().getFilenameFilter());
            if (files != null && files.length == 0) {
                FileUtils.deleteRecursive(filesDir);
                // Each removed folder may leave its own parent empty, so the check repeats one
                // level up.
                deleteEmptyParents(filesDir.getParentFile());
            }
        }
    }
    public static class CleanParams {

        private final FilenameFilter filenameFilter;
        private final FileAcceptor fileAcceptor;

        public CleanParams(@NonNull FileAcceptor fileAcceptor,
                           @Nullable FilenameFilter filenameFilter) {
            this.filenameFilter = filenameFilter;
            this.fileAcceptor = fileAcceptor;
        }

        public FilenameFilter getFilenameFilter() {
            return filenameFilter;
        }


        public FileAcceptor getFileAcceptor() {
            return fileAcceptor;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CleanParams that = (CleanParams) o;

            // Equality is null-safe for the optional filter; the acceptor is required and compared
            // directly.
            return !(filenameFilter != null ? !filenameFilter.equals(that.filenameFilter) : that.filenameFilter != null)
                    && fileAcceptor.equals(that.fileAcceptor);

        }

        @Override
        public int hashCode() {
            int result = filenameFilter != null ? filenameFilter.hashCode() : 0;
            result = 31 * result + fileAcceptor.hashCode();
            return result;
        }
    }

    public interface FileAcceptor {
        boolean accept(@NonNull File file);
    }
}

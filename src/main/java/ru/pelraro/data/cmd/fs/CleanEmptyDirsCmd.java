/*
 * Deletes each given file whose parent folder lists no entries through the params' filename
 * filter, and returns how many deletions succeeded. deleteFile from the base class then removes
 * any parent folders left empty.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Set;

import ru.pelraro.mailbox.cmd.CommandContext;

public class CleanEmptyDirsCmd extends FileCleanCommand {

    @Nullable
    @Override
    protected Object onExecute(CommandContext cxt) {
        return cleanEmptyDirs(cxt);
    }

    public CleanEmptyDirsCmd(CleanEmptyDirsParams params) {
        super(params);
    }

    @Nullable
    protected Integer cleanEmptyDirs(CommandContext cxt) {
        int removed = 0;
        for (File file : ((CleanEmptyDirsParams) getParams()).getFiles()) {
            // The file's own name is in its parent's listing too, so the file is deleted only if
            // the filter rejects every entry, this file included. A null listing, as for an
            // unreadable parent, skips the file.
            final String[] files = file.getParentFile().list(((CleanEmptyDirsParams) getParams()).getFilenameFilter());
            if (files != null && files.length == 0) {
                if (deleteFile(file)) {
                    removed++;
                }
            }
        }
        return removed;
    }

    public static class CleanEmptyDirsParams extends CleanParams {

        private final Set<File> files;

        public CleanEmptyDirsParams(@NonNull FileAcceptor fileAcceptor,
                                    @NonNull Set<File> filesInCache) {
            super(fileAcceptor, new NoMediaFilter());
            files = filesInCache;
        }

        public Set<File> getFiles() {
            return files;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CleanEmptyDirsParams that = (CleanEmptyDirsParams) o;

            // Equality and hash rest on the file set alone; the inherited acceptor and filter are
            // not compared.
            return files.equals(that.files);
        }

        @Override
        public int hashCode() {
            return files.hashCode();
        }
    }
}

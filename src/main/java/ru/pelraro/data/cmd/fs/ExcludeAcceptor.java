/*
 * Accepts any file not in the given collection, matching by File.equals. In FileCleanCommand this
 * decides which emptied parent folders may be removed, so listed folders are protected.
 */
package ru.pelraro.data.cmd.fs;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.Collection;

public class ExcludeAcceptor implements FileCleanCommand.FileAcceptor {

    private final Collection<File> files;

    public ExcludeAcceptor(@NonNull Collection<File> exceptions) {
        files = exceptions;
    }

    @Override
    public boolean accept(@NonNull File file) {
        return !files.contains(file);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExcludeAcceptor that = (ExcludeAcceptor) o;

        return files.equals(that.files);
    }

    @Override
    public int hashCode() {
        return files.hashCode();
    }
}

/*
 * Holds one rename between two paths that can be applied, reversed, or undone by deleting both
 * files. FileReplacer builds one of these for each step, and every method reports success as a
 * boolean instead of throwing.
 */
package ru.pelraro.logic.shrink;

import java.io.File;

class FilePair {

    private final String sourcePath;
    private final String targetPath;

    public FilePair(String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    public boolean moveForward() {
        return new File(sourcePath).renameTo(new File(targetPath));
    }

    public boolean moveBack() {
        return new File(targetPath).renameTo(new File(sourcePath));
    }

    public boolean deleteBoth() {
        // The single & evaluates both sides, so the target is still deleted when deleting the
        // source fails. The result is false if either file was missing or could not be deleted.
        return deleteFile(new File(sourcePath)) & deleteFile(new File(targetPath));
    }

    private boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FilePair)) {
            return false;
        }

        FilePair filePair = (FilePair) o;

        // Both paths are dereferenced here and in hashCode, so neither may be null.
        return sourcePath.equals(filePair.sourcePath) && targetPath.equals(filePair.targetPath);

    }

    @Override
    public int hashCode() {
        int result = sourcePath.hashCode();
        result = 31 * result + targetPath.hashCode();
        return result;
    }
}

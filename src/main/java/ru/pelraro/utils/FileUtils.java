/*
 * Static file helpers: name parsing (extension, base name, local names, MIME type), size and
 * existence checks, recursive listing and deletion, directory creation and byte copying. Several
 * methods are extra names for others and behave the same. Failures are mostly logged and reported
 * by the return value; prepareDirectory and deleteRecursive throw IOException instead.
 */
package ru.pelraro.utils;

import android.content.Context;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * File names, sizes, directories, copying and deleting.
 */
@LogConfig(logLevel = Level.D, logTag = "FileUtils")
public class FileUtils {
    private static final Log LOG = Log.getLog(FileUtils.class);
    /**
     * Chunk size for copyFile.
     */
    private static final int BUFFER_SIZE = 8192;

    private FileUtils() {
    }

    /**
     * The extension with its dot, e.g. ".pdf" for "a.b.pdf"; "" when the name has none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        // The dot must come after the last separator, so "dir.v1/file" has no extension, while a
        // leading dot counts, so ".profile" gives ".profile".
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf(File.separatorChar);
        return dot > slash && dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * The name without its extension, e.g. "a.b" for "a.b.pdf".
     */
    public static String getNameWithoutExtension(String name) {
        if (name == null) {
            return "";
        }
        // Removes exactly the extension's length, so a name without an extension comes back whole.
        return name.substring(0, name.length() - getExtension(name).length());
    }

    public static String getFileNameWithoutExtension(String name) {
        return getNameWithoutExtension(name);
    }

    /**
     * A name that can be used for a local file: path separators and characters that file systems
     * refuse are replaced with '_'.
     */
    public static String toLocalFileName(String name) {
        // Replaces backslash, slash, colon, * ? " < > | and control characters 0 to 31, e.g.
        // "a/b:c.txt" becomes "a_b_c.txt".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /**
     * @param octetStreamIfUnknown whether an unknown type gives "application/octet-stream" instead
     *                             of null
     */
    public static String getMimeType(File file, boolean octetStreamIfUnknown, MimeTypeMap mimeTypeMap) {
        String extension = getExtension(file.getName());
        String type = extension.isEmpty() ? null
                : mimeTypeMap.getMimeTypeFromExtension(extension.substring(1).toLowerCase(Locale.ENGLISH));
        // Without the fallback the result may be null, which is also the case for a name with no
        // extension.
        return type == null && octetStreamIfUnknown ? "application/octet-stream" : type;
    }

    public static String formatFileSize(Context context, long sizeInBytes) {
        return Formatter.formatFileSize(context, sizeInBytes);
    }

    /**
     * The size in bytes, 0 if there is no such file.
     */
    public static long getFileSize(String path) {
        // File.length gives 0 for a missing path, so a missing file and an empty file look the
        // same.
        return path == null ? 0 : new File(path).length();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * All files under the directory, in its subdirectories too.
     */
    public static List<File> listFiles(File dir) {
        List<File> result = new ArrayList<>();
        // listFiles returns null for a path that is not a directory or cannot be read, which
        // leaves the result empty; only files are collected, never directories.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Recurses depth first, so a subdirectory's files come in the place where that
                    // subdirectory was listed.
                    result.addAll(listFiles(child));
                } else {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * Creates the directory with its parents if needed and returns it.
     */
    public static File createDirIfNotExists(File dir) {
        // The directory is returned even when creation failed, so callers that need it must check
        // isDirectory, as prepareDirectory does.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LOG.w("Cannot create directory " + dir);
        }
        return dir;
    }

    public static File getOrCreateDir(File dir) {
        return createDirIfNotExists(dir);
    }

    /**
     * Same as createDirIfNotExists; a failure is only logged.
     */
    public static void prepareDir(File dir) {
        createDirIfNotExists(dir);
    }

    public static void ensureDirectoryExists(File dir) {
        createDirIfNotExists(dir);
    }

    /**
     * @throws IOException if the directory is not there and cannot be made
     */
    public static void prepareDirectory(File dir) throws IOException {
        // Checks again after the attempt, so both a failed mkdirs and a plain file at the path
        // lead to the exception.
        if (!createDirIfNotExists(dir).isDirectory()) {
            throw new IOException("Cannot create directory " + dir);
        }
    }

    /**
     * Copies the file's bytes over the target.
     *
     * @return false if reading or writing failed
     */
    public static boolean copyFile(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // FileOutputStream truncates an existing target, and a missing parent directory fails
            // here with an IOException, which gives false.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LOG.e("Cannot copy " + source + " to " + target, e);
            return false;
        } finally {
            // Both streams are closed even if opening the second one failed; closeQuietly skips
            // the one still null.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close errors are logged, not thrown, so they never replace copyFile's result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOG.w("Cannot close stream", e);
            }
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     *
     * @return true if nothing is left at the path
     */
    /**
     * @throws IOException if a file or directory could not be deleted
     */
    public static boolean deleteRecursive(File file) throws IOException {
        // A null file or a missing path counts as already deleted.
        if (file == null || !file.exists()) {
            return true;
        }
        // Children are deleted first because File.delete removes only empty directories.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // An exception from a child leaves the loop, so later siblings and this directory
                // stay.
                deleteRecursive(child);
            }
        }
        // A failed delete still counts as success if the file is gone anyway; the method only ever
        // returns true or throws.
        if (!file.delete() && file.exists()) {
            throw new IOException("Cannot delete " + file);
        }
        return true;
    }

    public static boolean delete(File file) {
        try {
            // The IOException becomes false, with only its message logged.
            return deleteRecursive(file);
        } catch (IOException e) {
            LOG.w(e.getMessage());
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }
}

/*
 * Single-method contract turning one folder name into another string.
 */
package ru.pelraro.data.cmd.imap;

public interface FolderNameResolver {
    String resolveFolderName(String folderName);
}

/*
 * An AccessibilityException for a folder id that could not be resolved. The id goes into the
 * message, as "Folder 42 cannot be resolved", and into a field that callers can read back.
 */
package ru.pelraro.logic.content.impl;

import ru.pelraro.logic.content.AccessibilityException;

/**
 * A folder id that could not be turned into a folder of the account.
 */
public class FolderResolveException extends AccessibilityException {
    private static final long serialVersionUID = 1L;

    private final long unresolvedFolderId;

    public FolderResolveException(long unresolvedFolderId) {
        super("Folder " + unresolvedFolderId + " cannot be resolved");
        this.unresolvedFolderId = unresolvedFolderId;
    }

    public long getUnresolvedFolderId() {
        return unresolvedFolderId;
    }
}

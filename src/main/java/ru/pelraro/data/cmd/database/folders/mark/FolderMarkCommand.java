/*
 * Carries a list of folder ids and a MarkSyncOperation for a mark applied to whole folders. The
 * two factories collect ids from folders or from meta threads, dropping duplicates while keeping
 * first-seen order, and convert the MarkOperation through MarkSyncOperation.of. The plain
 * constructor copies any collection exactly as given. Equality covers the ids in order and the
 * operation.
 */
package ru.pelraro.data.cmd.database.folders.mark;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;

/**
 * What a mark of whole folders names: the folder ids (of the folders given, or of the folders the
 * meta threads given sit in) and the operation.
 */
public class FolderMarkCommand {

    private final List<Long> folderIds;
    private final MarkSyncOperation operation;

    public FolderMarkCommand(Collection<Long> folderIds, MarkSyncOperation operation) {
        // The ids are copied in the collection's own iteration order; duplicates stay when the
        // constructor is called directly.
        this.folderIds = new ArrayList<>(folderIds);
        this.operation = operation;
    }

    public static FolderMarkCommand ofFolders(Collection<MailBoxFolder> folders, MarkOperation operation) {
        // LinkedHashSet keeps the first occurrence of each id in input order, so folders with ids
        // 7, 3, 7 give [7, 3].
        Set<Long> ids = new LinkedHashSet<>();
        for (MailBoxFolder folder : folders) {
            ids.add(folder.getId());
        }
        return new FolderMarkCommand(ids, MarkSyncOperation.of(operation));
    }

    public static FolderMarkCommand ofMetaThreads(Collection<MetaThread> threads, MarkOperation operation) {
        Set<Long> ids = new LinkedHashSet<>();
        for (MetaThread thread : threads) {
            // Meta threads that share a folder give that folder only once; threads in folders 4, 4
            // and 2 give [4, 2].
            ids.add(thread.getFolderId());
        }
        return new FolderMarkCommand(ids, MarkSyncOperation.of(operation));
    }

    public List<Long> getFolderIds() {
        return folderIds;
    }

    public MarkSyncOperation getOperation() {
        return operation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FolderMarkCommand that = (FolderMarkCommand) o;
        // The order of ids matters, so the same folders listed differently are not equal.
        return folderIds.equals(that.folderIds) && operation == that.operation;
    }

    @Override
    public int hashCode() {
        // operation is dereferenced here, so it must be non-null for hashing.
        return 31 * folderIds.hashCode() + operation.hashCode();
    }
}

/*
 * Validates a folder collection in one pass: ids are collected into a set, the first repeated id
 * is reported, and only then is the presence of id 0 checked.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Checks a folder list from the server before it is used: it holds the inbox (folder 0) and no
 * folder id twice.
 */
public class FolderListValidator {

    private final Collection<MailBoxFolder> folders;

    public FolderListValidator(Collection<MailBoxFolder> folders) {
        this.folders = folders;
    }

    public boolean isValid() {
        return getErrorMessage() == null;
    }

    /**
     * Tells what is wrong with the list, or null for a valid list.
     */
    public String getErrorMessage() {
        Set<Long> ids = new HashSet<>();
        for (MailBoxFolder folder : folders) {
            // Example: ids 0, 3, 3 report id 3 twice even though the inbox is there; an empty list
            // reports the missing inbox.
            if (!ids.add(folder.getId())) {
                return "Folder id " + folder.getId() + " stands twice in the folder list";
            }
        }
        return ids.contains(0L) ? null : "The folder list has no inbox (folder 0)";
    }
}

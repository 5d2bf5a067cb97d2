package ru.pelraro.data.cmd.server;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Checks a folder list from the server before it is used: it holds the inbox (folder 0) and no
 * folder id twice.
 */
public class FolderListValidator {

    private final List<MailBoxFolder> folders;

    public FolderListValidator(List<MailBoxFolder> folders) {
        this.folders = folders;
    }

    public boolean isValid() {
        Set<Long> ids = new HashSet<>();
        for (MailBoxFolder folder : folders) {
            if (!ids.add(folder.getId())) {
                return false;
            }
        }
        return ids.contains(0L);
    }
}

/*
 * Holds static folder list helpers and cannot be instantiated.
 */
package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Folder list helpers.
 */
public final class FolderUtils {

    private FolderUtils() {
    }

    /**
     * A copy of the list without the virtual all-mail folder, in the same order.
     */
    public static List<MailBoxFolder> foldersWithoutAllMail(List<MailBoxFolder> folders) {
        // Sized to the input so the list never grows; the input list is left unchanged, and a null
        // list throws NullPointerException.
        List<MailBoxFolder> result = new ArrayList<>(folders.size());
        for (MailBoxFolder folder : folders) {
            if (!MailFolder.isAllMail(folder.getId())) {
                result.add(folder);
            }
        }
        return result;
    }
}

package ru.pelraro.logic.content;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Receives a list of folders; does nothing by default.
 */
public class FolderListConsumer {
    public void onFolders(List<MailBoxFolder> folders) {
        // NOP
    }
}

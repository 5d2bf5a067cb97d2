/*
 * Receives the outcome of a folder password prompt: cancelled or completed with the folder, or
 * denied without one.
 */
package ru.pelraro.ui;

import ru.pelraro.data.entities.MailBoxFolder;

public interface FolderLoginListener {
    void onFolderLoginCancelled(MailBoxFolder folder);
    void onFolderLoginCompleted(MailBoxFolder folder);
    void onFolderLoginDenied();
}

/*
 * Checks whether the current profile may open a folder: access is refused only when the folder is
 * access-restricted and the profile has no account under the folder's id, and refusal is signalled
 * by FolderAccessException.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.MailBoxFolder;

public class FolderAccess extends ProfileHolder {

    private final MailBoxFolder folder;

    public FolderAccess(MailboxContext mailboxContext, MailBoxFolder folder) {
        super(mailboxContext);
        this.folder = folder;
    }

    public void checkAccess() throws FolderAccessException {
        if (folder.isAccessRestricted() && getProfile().getAccount(folder.getId()) == null) {
            throw new FolderAccessException(folder);
        }
    }

    /**
     * Carries the refused folder so a handler can show which folder needs credentials.
     */
    public static class FolderAccessException extends AccessibilityException {

        private static final long serialVersionUID = 8352191107502925307L;

        private final MailBoxFolder mFolder;

        public FolderAccessException(MailBoxFolder folder) {
            super("Access to the folder " + folder + " denied");
            mFolder = folder;
        }

        public MailBoxFolder getInaccessibleFolder() {
            return mFolder;
        }
    }
}

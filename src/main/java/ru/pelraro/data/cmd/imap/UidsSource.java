/*
 * Immutable holder for one MailBoxFolder, set in the constructor and read back through getFolder.
 */
package ru.pelraro.data.cmd.imap;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * The folder a batch of searched uids was found in.
 */
class UidsSource {

    private final MailBoxFolder folder;

    public UidsSource(MailBoxFolder folder) {
        this.folder = folder;
    }

    public MailBoxFolder getFolder() {
        return folder;
    }
}

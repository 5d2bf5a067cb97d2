/*
 * Copies folders with MailBoxFolder's copy constructor. Equality, hashing and text use the
 * defaults.
 */
package ru.pelraro.logic.copy;

import ru.pelraro.data.entities.MailBoxFolder;

public class FolderCopyStrategy extends DefaultCopyStrategy<MailBoxFolder> {

    @Override
    public MailBoxFolder copy(MailBoxFolder other) {
        return new MailBoxFolder(other);
    }
}

/*
 * Immutable pair of a folder full name and a UID, fixed in the constructor;
 * ImapValuesConverter.parse builds it from a message id and ImapValuesCommand checks it against
 * the server.
 */
package ru.pelraro.data.cmd.imap;

/**
 * The IMAP location (folder full name and UID) that a message id of this transport stands for.
 */
class ImapValues {

    private final String folderName;
    private final long uid;

    public ImapValues(String folderName, long uid) {
        this.folderName = folderName;
        this.uid = uid;
    }

    public String getFolderName() {
        return folderName;
    }

    public long getUid() {
        return uid;
    }
}

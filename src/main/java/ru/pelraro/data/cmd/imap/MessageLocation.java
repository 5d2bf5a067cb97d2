/*
 * Immutable folder-and-UID pair returned by ImapValuesConverter.findLocation; ApplyMarksCommand
 * uses it to group messages by folder and to fetch each one by UID.
 */
package ru.pelraro.data.cmd.imap;

/**
 * Folder full name and UID of a message, as decoded from its message id.
 */
class MessageLocation {

    private final String folderName;
    private final long uid;

    public MessageLocation(String folderName, long uid) {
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

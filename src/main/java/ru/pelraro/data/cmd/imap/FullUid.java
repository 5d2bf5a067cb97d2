/*
 * Value key for one message on the server, compared and hashed by all three fields so it can serve
 * in sets and as a map key.
 */
package ru.pelraro.data.cmd.imap;

/**
 * Locates one IMAP message: the folder's full name, a local id (the received time the message id
 * was built from) and the message UID in that folder.
 */
class FullUid {

    private final String folder;
    private final long localId;
    private final long uid;

    public FullUid(String folder, long localId, long uid) {
        this.folder = folder;
        this.localId = localId;
        this.uid = uid;
    }

    public String getFolder() {
        return folder;
    }

    public long getLocalId() {
        return localId;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FullUid that = (FullUid) o;
        // folder is dereferenced without a null check, so equals and hashCode need a FullUid with
        // a non-null folder.
        return localId == that.localId && uid == that.uid && folder.equals(that.folder);
    }

    @Override
    public int hashCode() {
        int result = folder.hashCode();
        // Each long is folded into an int by XOR of its halves before mixing with the factor 31.
        result = 31 * result + (int) (localId ^ (localId >>> 32));
        result = 31 * result + (int) (uid ^ (uid >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "FullUid{" + folder + ", " + localId + ", " + uid + '}';
    }
}

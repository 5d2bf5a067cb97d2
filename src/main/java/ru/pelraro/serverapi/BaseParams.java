/*
 * Holds the login and handle that a request runs with, plus a FolderState that the request fills
 * in and its caller reads afterwards. Two params are equal exactly when their logins are equal.
 */
package ru.pelraro.serverapi;

/**
 * Params of a request made for an account: its login and the handle of its mailbox. The login
 * names the account whose session the request carries.
 */
public class BaseParams {

    private final String login;
    private final Timestamp timestamp;
    private final FolderState folderState = new FolderState();

    public BaseParams() {
        this(null, null);
    }

    public BaseParams(String login, Timestamp timestamp) {
        this.login = login;
        this.timestamp = timestamp;
    }

    public String getLogin() {
        return login;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * Where the request tells which folder refused it, for the caller to read afterwards.
     */
    public FolderState getFolderState() {
        return folderState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseParams that = (BaseParams) o;
        // Neither the timestamp nor the folder state affects equality, so params of the same login
        // with different handles are equal. Two null logins are also equal.
        return login != null ? login.equals(that.login) : that.login == null;
    }

    @Override
    public int hashCode() {
        return login != null ? login.hashCode() : 0;
    }

    public static class FolderState {
        /**
         * Declared volatile so that a folder id written on one thread is seen by reads on other
         * threads. The value -1 stands for "no folder marked".
         */
        private volatile long folderId = -1;

        /**
         * The folder the request learned of (the one that refused access); -1 while unknown.
         */
        public long getFolderId() {
            return folderId;
        }

        public void markAccessDenied(long folderId) {
            this.folderId = folderId;
        }
    }
}

/*
 * Pairs a protected folder id with the password entered for it, plus a mutable error message from
 * the last failed login; identity rests on id and password only.
 */
package ru.pelraro.logic.content;

/**
 * The login to a password-protected folder: the folder id and the password given for it. The
 * mailbox context keeps one per folder the user has entered; a failed login leaves its error
 * message here.
 */
public class AccessRule {

    private final long folderId;
    private final String password;
    private String errorMessage;

    public AccessRule(long folderId, String password) {
        this.folderId = folderId;
        this.password = password;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getPassword() {
        return password;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccessRule that = (AccessRule) o;
        // errorMessage is left out, so setting it never makes a rule unequal to another built from
        // the same folder and password.
        return folderId == that.folderId && (password == null ? that.password == null : password.equals(that.password));
    }

    @Override
    public int hashCode() {
        // Mixes the id the way Long.hashCode does: folderId 5 with a null password gives 31 * 5 +
        // 0 = 155, and the hash stays fixed when the error message is set.
        return 31 * (int) (folderId ^ (folderId >>> 32)) + (password != null ? password.hashCode() : 0);
    }
}

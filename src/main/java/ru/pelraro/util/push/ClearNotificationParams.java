/*
 * Immutable request built only through its Builder. The account is required, and the folder and
 * message ids are optional. NotificationHandler reads them in this order: message ids first, then
 * the folder, then the whole account.
 */
package ru.pelraro.util.push;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Which new-mail notifications of an account to clear: the given messages, else those of the given
 * folder, else all of the account's.
 */
public class ClearNotificationParams {
    /**
     * Marks an unset folder. Setting a folder id of -1 therefore also counts as no folder, and
     * hasFolder() returns false.
     */
    private static final long NO_FOLDER = -1;

    private final String mAccount;
    private final long mFolderId;
    private final List<String> mMessageIds;

    private ClearNotificationParams(Builder builder) {
        mAccount = builder.mAccount;
        mFolderId = builder.mFolderId;
        mMessageIds = builder.mMessageIds;
    }

    public String getAccount() {
        return mAccount;
    }

    public boolean hasFolder() {
        return mFolderId != NO_FOLDER;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public List<String> getMessageIds() {
        return mMessageIds;
    }

    @Override
    public String toString() {
        return "ClearNotificationParams{account='" + mAccount + "', folderId=" + mFolderId + ", messageIds=" + mMessageIds + '}';
    }

    public static class Builder {
        private final String mAccount;
        private long mFolderId = NO_FOLDER;
        private List<String> mMessageIds = Collections.emptyList();

        public Builder(String account) {
            mAccount = account;
        }

        public Builder setFolderId(long folderId) {
            mFolderId = folderId;
            return this;
        }

        public Builder setMessageIds(String... messageIds) {
            // A null array becomes an empty list, and any other array is wrapped by Arrays.asList
            // as a fixed-size list. Calling setMessageIds() with no ids also gives an empty list,
            // so the folder or the whole account is cleared instead.
            mMessageIds = messageIds == null ? Collections.<String>emptyList() : Arrays.asList(messageIds);
            return this;
        }

        public ClearNotificationParams build() {
            return new ClearNotificationParams(this);
        }
    }
}

/*
 * A snapshot of a mail cloud account's state: login, account type, blocked, exists and frozen
 * flags, total and used byte counts, and an over-quota flag. It is built once through Builder and
 * read through getters. Every field except the refresh-failure flag is final and copied from the
 * builder at construction. That flag is set only through its setter, never by the builder. Fields
 * left unset on the builder keep Java defaults: null, false or 0.
 */
package ru.pelraro.logic.content;

@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName")
public class UserMailCloudInfo {

    private final String login;
    /**
     * Null if the builder never set a type.
     */
    private final UserMailCloudInfo.AccountType accountType;
    private final boolean blocked;
    private final boolean exists;
    private final boolean frozen;
    private final long totalBytes;
    private final long usedBytes;
    private final boolean overQuota;
    /**
     * Starts false; only setLastInfoRefreshFailed changes it.
     */
    private boolean lastInfoRefreshFailed;

    public enum AccountType {
        REGULAR,
        PDD,
        BIZ,
        SOCIAL,
        EXTERNAL,
        UNKNOWN
    }

    private UserMailCloudInfo(Builder builder) {
        this.login = builder.login;
        this.accountType = builder.accountType;
        this.blocked = builder.blocked;
        this.exists = builder.exists;
        this.frozen = builder.frozen;
        this.totalBytes = builder.totalBytes;
        this.usedBytes = builder.usedBytes;
        this.overQuota = builder.overQuota;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    /**
     * True for PDD, BIZ, SOCIAL and EXTERNAL, and also for a null type, since null differs from
     * both constants tested.
     */
    public boolean hasSpecialAccountType() {
        return accountType != AccountType.REGULAR &&
                accountType != AccountType.UNKNOWN;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isExists() {
        return exists;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getUsedBytes() {
        return usedBytes;
    }

    /**
     * Stored as given; it is not computed from usedBytes and totalBytes.
     */
    public boolean isOverQuota() {
        return overQuota;
    }

    public boolean isLastInfoRefreshFailed() {
        return lastInfoRefreshFailed;
    }

    public void setLastInfoRefreshFailed(boolean lastInfoRefreshFailed) {
        this.lastInfoRefreshFailed = lastInfoRefreshFailed;
    }

    /**
     * The only way to create instances, since both the class and Builder constructors are private.
     */
    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserMailCloudInfo{");
        sb.append("mLogin='").append(login).append('\'');
        sb.append(", mAccountType=").append(accountType);
        sb.append(", mIsBlocked=").append(blocked);
        sb.append(", mIsExists=").append(exists);
        sb.append(", mIsFrozen=").append(frozen);
        sb.append(", mTotalBytes=").append(totalBytes);
        sb.append(", mUsedBytes=").append(usedBytes);
        sb.append(", mIsOverQuota=").append(overQuota);
        sb.append(", mIsLastInfoRefreshFailed=").append(lastInfoRefreshFailed);
        sb.append('}');
        return sb.toString();
    }

    public static class Builder {
        private String login;
        private AccountType accountType;
        private boolean blocked;
        private boolean exists;
        private boolean frozen;
        private long totalBytes;
        private long usedBytes;
        private boolean overQuota;

        /**
         * Private, so builder() is the only entry point.
         */
        private Builder() {
        }

        public Builder setAccount(String login) {
            this.login = login;
            return this;
        }

        public Builder setAccountType(AccountType accountType) {
            this.accountType = accountType;
            return this;
        }

        public Builder setCloudBlocked(boolean blocked) {
            this.blocked = blocked;
            return this;
        }

        public Builder setCloudExists(boolean exists) {
            this.exists = exists;
            return this;
        }

        public Builder setCloudFrozen(boolean frozen) {
            this.frozen = frozen;
            return this;
        }

        public Builder setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
            return this;
        }

        public Builder setUsedBytes(long usedBytes) {
            this.usedBytes = usedBytes;
            return this;
        }

        public Builder setOverQuota(boolean overQuota) {
            this.overQuota = overQuota;
            return this;
        }

        /**
         * No field is validated. Each call creates a new instance from the builder's current
         * values, so one builder can produce several snapshots.
         */
        public UserMailCloudInfo build() {
            return new UserMailCloudInfo(this);
        }
    }
}

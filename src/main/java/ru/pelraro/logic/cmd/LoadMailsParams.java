/*
 * Parameters, held in final fields, for loading a page of mail from one container: a container id
 * of generic type T, an offset and limit, the account login, a last-modified value and three
 * boolean switches. They also hold the mailbox context, which supplies the login and server API
 * handed to BaseParams. Every constructor ends in one of two full constructors. One builds from a
 * mailbox context; the other copies another instance with a new offset and limit. Equality and
 * hashing cover the base class state and every field except the mailbox context itself.
 */
package ru.pelraro.logic.cmd;

import java.util.Objects;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxUtils;
import ru.pelraro.serverapi.BaseParams;

public class LoadMailsParams<T> extends BaseParams {

    private final T mContainerId;
    private final int mOffset, mLimit;
    private final String mAccount;
    private final long mLastModified;
    private final boolean mForceRefreshMessages;
    private final boolean mUserKnown;
    private final boolean mResetNewEmailCounter;
    private final MailboxContext mMailboxContext;

    /**
     * Plain copy: keeps the source's offset and limit by routing through the paging copy
     * constructor below.
     */
    public LoadMailsParams(LoadMailsParams<T> params) {
        this(params, params.getOffset(), params.getLimit());
    }

    public LoadMailsParams(MailboxContext mailboxContext, T containerId, int offset, int limit) {
        // Delegates with lastModified set to 1, so forceRefreshMessages, userKnown and
        // resetNewEmailCounter all end up false.
        this(mailboxContext, containerId, offset, limit, 1);
    }

    /**
     * Same defaults as the four-argument form (lastModified 1, no forced refresh), but the caller
     * chooses the userKnown and reset-counter switches.
     */
    public LoadMailsParams(MailboxContext mailboxContext, T containerId, int offset, int limit, boolean userKnown, boolean resetNewEmailCounter) {
        this(mailboxContext, containerId, offset, limit, 1, false, userKnown, resetNewEmailCounter);
    }

    /**
     * Only the forced-refresh switch is chosen here; lastModified is 1 and the other two switches
     * are false.
     */
    public LoadMailsParams(MailboxContext mailboxContext, T containerId, int offset, int limit, boolean forceRefreshMessages) {
        this(mailboxContext, containerId, offset, limit, 1, forceRefreshMessages, false, false);
    }

    /**
     * Target of the four-argument form; every boolean switch is false.
     */
    public LoadMailsParams(MailboxContext mailboxContext, T containerId, int offset, int limit, long lastModified) {
        this(mailboxContext, containerId, offset, limit, lastModified, false, false, false);
    }

    /**
     * Paging copy: rebuilds the BaseParams login and server API from the source's mailbox context
     * and copies every other field, replacing only offset and limit. For example, copying a page
     * at offset 0, limit 60 with (60, 60) gives the next page with identical switches.
     */
    public LoadMailsParams(LoadMailsParams<T> params, int offset, int limit) {
        super(MailboxUtils.getLogin(params.getMailboxContext()), MailboxUtils.toServerApi(params.getMailboxContext()));
        mContainerId = params.mContainerId;
        mOffset = offset;
        mLimit = limit;
        mAccount = params.mAccount;
        mLastModified = params.mLastModified;
        mForceRefreshMessages = params.mForceRefreshMessages;
        mUserKnown = params.mUserKnown;
        mResetNewEmailCounter = params.mResetNewEmailCounter;
        mMailboxContext = params.getMailboxContext();
    }

    /**
     * mailboxContext must not be null: it feeds the base class, and its profile is dereferenced
     * below.
     */
    public LoadMailsParams(MailboxContext mailboxContext, T containerId, int offset, int limit, long lastModified, boolean forceRefreshMessages, boolean userKnown, boolean resetNewEmailCounter) {
        super(MailboxUtils.getLogin(mailboxContext), MailboxUtils.toServerApi(mailboxContext));
        mContainerId = containerId;
        mOffset = offset;
        mLimit = limit;
        // The login string is captured once at construction and stays as read, whatever later
        // happens to the profile.
        mAccount = mailboxContext.getProfile().getLogin();
        mLastModified = lastModified;
        mForceRefreshMessages = forceRefreshMessages;
        mUserKnown = userKnown;
        mResetNewEmailCounter = resetNewEmailCounter;
        mMailboxContext = mailboxContext;
    }

    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    public boolean isForceRefreshMessages() {
        return mForceRefreshMessages;
    }

    public T getContainerId() {
        return mContainerId;
    }

    public int getLimit() {
        return mLimit;
    }

    public int getOffset() {
        return mOffset;
    }

    public String getAccount() {
        return mAccount;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public boolean isUserKnown() {
        return mUserKnown;
    }

    public boolean shouldResetNewEmailsCounter() {
        return mResetNewEmailCounter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LoadMailsParams<?> that = (LoadMailsParams<?>) o;
        // The mailbox context is not compared, so two instances built from different context
        // objects are equal when the base state, account, container, page and switches all match.
        return mOffset == that.mOffset &&
                mLimit == that.mLimit &&
                mLastModified == that.mLastModified &&
                mForceRefreshMessages == that.mForceRefreshMessages &&
                mUserKnown == that.mUserKnown &&
                mResetNewEmailCounter == that.mResetNewEmailCounter &&
                Objects.equals(mContainerId, that.mContainerId) &&
                Objects.equals(mAccount, that.mAccount);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal instances hash alike.
        return Objects.hash(super.hashCode(), mContainerId, mOffset, mLimit, mAccount, mLastModified, mForceRefreshMessages, mUserKnown, mResetNewEmailCounter);
    }

    @Override
    public String toString() {
        return "LoadMailsParams{" +
                "mContainerId=" + mContainerId +
                ", mOffset=" + mOffset +
                ", mLimit=" + mLimit +
                ", mAccount='" + mAccount + '\'' +
                ", mLastModified=" + mLastModified +
                ", mForceRefreshMessages=" + mForceRefreshMessages +
                ", mUserKnown=" + mUserKnown +
                ", mResetNewEmailCounter=" + mResetNewEmailCounter +
                '}';
    }
}

/*
 * Maps one row of the pending_operation table through ORMLite, recording an account, a folder id,
 * a sender name and a newsletters-only flag. The four data columns form one unique combination, so
 * the table holds at most one row for each distinct set of those values; the generated id is
 * separate from them.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

@DatabaseTable(tableName = PendingOperation.TABLE_NAME)
public class PendingOperation implements Serializable {

    private static final long serialVersionUID = 6033248218115382685L;

    public static final String TABLE_NAME = "pending_operation";

    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    public static final String COL_NAME_SENDER = "sender_name";
    public static final String COL_NAME_NEWSLETTERS_ONLY = "newsletters_only";

    @DatabaseField(generatedId = true, columnName = COL_NAME_ID)
    private int mId;

    /**
     * uniqueCombo on these four fields makes ORMLite build a single UNIQUE constraint over all of
     * them together. Inserting a second row with the same account, folder, sender and flag fails,
     * while rows that differ in any one field are allowed.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String mAccount;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_FOLDER_ID, uniqueCombo = true)
    private long mFolderId;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_SENDER, uniqueCombo = true)
    private String mSender;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_NEWSLETTERS_ONLY, uniqueCombo = true)
    private boolean mIsNewslettersOnly;

    public PendingOperation() {
    }

    /**
     * Leaves mId at 0; ORMLite assigns it when the object is created in the table.
     */
    public PendingOperation(String account, long folderId, String sender, boolean isNewslettersOnly) {
        mAccount = account;
        mFolderId = folderId;
        mSender = sender;
        mIsNewslettersOnly = isNewslettersOnly;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String sender) {
        mSender = sender;
    }

    public boolean isNewslettersOnly() {
        return mIsNewslettersOnly;
    }

    public void setNewslettersOnly(boolean newslettersOnly) {
        mIsNewslettersOnly = newslettersOnly;
    }

    /**
     * Unlike the unique constraint, equality also checks mId, so an unsaved object with id 0 and a
     * stored row with the same four values are not equal; hashCode hashes the same five fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof PendingOperation)) {
            return false;
        }

        PendingOperation operation = (PendingOperation) o;
        return mId == operation.mId
                && mFolderId == operation.mFolderId
                && mIsNewslettersOnly == operation.mIsNewslettersOnly
                && Objects.equals(mAccount, operation.mAccount)
                && Objects.equals(mSender, operation.mSender);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mAccount, mFolderId, mSender, mIsNewslettersOnly);
    }

}

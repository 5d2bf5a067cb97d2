/*
 * Immutable holder of a move push. The profile id and message id name the stored push, and
 * folderTo is the id of the folder the message now lies in.
 */
package ru.pelraro.util.push;

/**
 * A push telling that a message was moved: the stored new-mail push follows it to the new folder.
 */
public class MovePush {
    private final String mProfileId;
    private final String mMsgId;
    private final long mFolderTo;

    public MovePush(String profileId, String msgId, long folderTo) {
        mProfileId = profileId;
        mMsgId = msgId;
        mFolderTo = folderTo;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public long getFolderTo() {
        return mFolderTo;
    }
}
